/*
 * Extends the library client with a per-instance cache of document libraries and with document
 * service calls that return extended items. The constructor runs init, which creates both maps and
 * fills them through getLibs, so lookups by name or id can follow straight away. Most item methods
 * connect to a library with gedConnect, build a request for one endpoint and post it with the
 * session token. They then pass the JSON reply through toExtendedWellavanDocumentItem, which drops
 * deleted items and derives each item's path and parent ids. browse walks or creates a
 * slash-separated path from the root item, and gedDeleteItem removes an item by idi.
 */
package com.wellavan.document;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.wellavan.document.bean.WellavanDocumentLevel;
import com.wellavan.document.bean.WellavanDocumentLibrary;
import com.wellavan.document.bean.storage.WellavanDocumentItem;
import com.wellavan.document.client.LibraryClient;
import com.wellavan.document.client.WellavanDocumentRequestWrapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.json.JsonArray;
import javax.json.JsonObject;

import org.wellavan.document.common.beans.ExtendedWellavanDocumentItem;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentLibrary;

/**
 * Library client that caches the libraries by name and id and maps service responses to extended items.
 */
public class ExtendedLibraryClient extends LibraryClient {
	
	private static final Logger LOG = Logger.getLogger(ExtendedLibraryClient.class); 
	protected String connectionDefinitionName;
	/**
	 * Both maps hold the same library objects, one keyed by name and one by id as text, and
	 * getLibs fills them together.
	 */
	protected Map<String, ExtendedWellavanDocumentLibrary> extendedWellavanDocumentLibraryByNames;
	protected Map<String, ExtendedWellavanDocumentLibrary> extendedWellavanDocumentLibraryByIds;
	
	public ExtendedLibraryClient(IContext context, IConnectionDefinition<LibraryClient> connectionDefinition) {
		super(connectionDefinition, context);
		if(null != connectionDefinition) {
			this.connectionDefinitionName = connectionDefinition.getName();
		}
		// Because init calls getLibs, building a client already queries the service for its
		// libraries.
		init();
	}

	public void init() {
		extendedWellavanDocumentLibraryByNames = new HashMap<>();
		extendedWellavanDocumentLibraryByIds = new HashMap<>();
		getLibs();
	}

	/**
	 * @return the connectionDefinitionName
	 */
	public String getConnectionDefinitionName() {
		return connectionDefinitionName;
	}
	
	public ExtendedWellavanDocumentItem getWellavanDocumentItemById(String libraryId, String id) {
		// libraryId must be decimal integer text; otherwise Integer.valueOf throws
		// NumberFormatException, and it does so for null as well.
		gedConnect(Integer.valueOf(libraryId));
		URL serviceUrl = getServiceUrl("get_item_for_idi");
		WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
		requestItem.addParam("idi", id);
		JsonObject responseItem = requestItem.post(getToken());
        // Returns null when the reply is null or marks the item as deleted.
        return toExtendedWellavanDocumentItem(responseItem, libraryId, null, null);
	}
	
	/**
	 * Joins the names as a comma separated list of quoted values.
	 */
	public String toCommaText(List<String> names) {
		// Example: [a, b] gives "a","b", and an empty list gives an empty string. The running
		// count is compared with the list size so that a comma goes only between entries.
		String fullpath = "";
		int index = 0;
		for (String name: names) {
			fullpath += "\"" + name + "\"";
	        index++;				
	        if (index != names.size()) {
	            fullpath += ",";
	        }
		}
		return fullpath;
	}
	
	public ExtendedWellavanDocumentItem createBranch(String libraryId, List<String> names) {
		String fullpath = toCommaText(names);
		gedConnect(Integer.valueOf(libraryId));
		URL serviceUrl = getServiceUrl("create_branch");
		WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
		// "1" is the same owner idi used for the root in getWellavanDocumentItemsByParent.
		requestItem.addParam("idi", "1");
		requestItem.addParam("branch", fullpath);			
		// The service reports the new item's idi as last_idi, and that item is then fetched again
		// by id so the caller gets its title, level and path.
		JsonObject responseItem = requestItem.post(getToken());
		if(null != responseItem) {
			return getWellavanDocumentItemById(libraryId, String.valueOf(responseItem.getInt("last_idi")));
		}
		return null;
	}
	
	public ExtendedWellavanDocumentItem getWellavanDocumentItemByName(String libraryId, List<String> paths) {
		if(CollectionUtils.isNotEmpty(paths)) {
			try {
				gedConnect(Integer.valueOf(libraryId));
				URL serviceUrl = getServiceUrl("get_item_for_criteria");
				WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
				// Up to five path parts map in order to c1, c2, c3, c4 and folder; parts past the
				// fifth are not sent. Example: [A, B] sends c1=A and c2=B.
				if(paths.size() >= 1) {					
					requestItem.addParam("c1", paths.get(0));	
				}
				if(paths.size() >= 2) {					
					requestItem.addParam("c2", paths.get(1));	
				}	
				if(paths.size() >= 3) {					
					requestItem.addParam("c3", paths.get(2));	
				}
				if(paths.size() >= 4) {					
					requestItem.addParam("c4", paths.get(3));	
				}
				if(paths.size() >= 5) {					
					requestItem.addParam("folder", paths.get(4));	
				}					
				JsonObject responseItem = requestItem.post(getToken());
				return toExtendedWellavanDocumentItem(responseItem, libraryId, null, null);
			} catch(Exception e) {
				// Any failure here, including a non-numeric libraryId, is logged and turned into
				// null.
				LOG.error("Unable to get the item by name in library " + libraryId, e);
				return null;
			}
		}
		return null;
	}
	
	public ExtendedWellavanDocumentItem getWellavanDocumentItemByParent(Object parent, String name) {
		if((null != parent) && StringUtils.isNotEmpty(name)) {
			String libraryId = "";
			String parentId = "";
			// A library parent uses the root owner id "1". Any other parent type leaves libraryId empty
			// and returns null.
			if(parent instanceof ExtendedWellavanDocumentLibrary) {
				libraryId = ((ExtendedWellavanDocumentLibrary) parent).getIdAsString();
				parentId = "1";
			} else if (parent instanceof ExtendedWellavanDocumentItem) {
				libraryId = ((ExtendedWellavanDocumentItem) parent).getLibraryId();
				parentId = ((ExtendedWellavanDocumentItem) parent).getId();				
			}	
			if(StringUtils.isNotEmpty(libraryId)) {
				gedConnect(Integer.valueOf(libraryId));
				URL serviceUrl = getServiceUrl("get_item_idi_for_lib");
				WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);				
				// Sends the parent id as owner_idi and the child name as lib, and the single reply
				// is converted like any other item.
				requestItem.addParam("owner_idi", parentId);
				requestItem.addParam("lib", name);
				JsonObject responseItem = requestItem.post(getToken());
		        return toExtendedWellavanDocumentItem(responseItem, libraryId, null, null);
			}
		}
		return null;
	}

	public List<ExtendedWellavanDocumentItem> getWellavanDocumentItemsByParent(Object parent) {
		String libraryId = "";
		String parentId = "";
		List<String> parentPath = new ArrayList<>();
		List<String> parentIds = new ArrayList<>();
		// An item parent passes its path and parent ids on to the children. A library parent uses
		// its id as both libraryId and parentId, which the root test below detects. Any other
		// parent, or null, leaves libraryId empty, and Integer.valueOf then throws
		// NumberFormatException.
		if (parent instanceof ExtendedWellavanDocumentItem) {
			libraryId = ((ExtendedWellavanDocumentItem) parent).getLibraryId();
			parentId = ((ExtendedWellavanDocumentItem) parent).getId();
			parentPath = ((ExtendedWellavanDocumentItem) parent).getCurrentSystemPath();
			parentIds = ((ExtendedWellavanDocumentItem) parent).getParentIdis();
			// A missing parent-id list becomes an empty one, so the children get a list rather
			// than null from this branch.
			if (CollectionUtils.isEmpty(parentIds)) {
				parentIds = new ArrayList<>();
			}
		} else {
			if (parent instanceof WellavanDocumentLibrary) {
				libraryId = ((WellavanDocumentLibrary) parent).getIdAsString();
				parentId = ((WellavanDocumentLibrary) parent).getIdAsString();
				parentPath = new ArrayList<>();
			}
		}		
		gedConnect(Integer.valueOf(libraryId));
		URL serviceUrl = getServiceUrl("get_Items");
		WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
		if(StringUtils.isNotEmpty(libraryId) && StringUtils.equals(libraryId, parentId)) {
			//root
			requestItem.addParam("owner_idi", "1");
		} else {
			requestItem.addParam("owner_idi", parentId);
		}
		JsonObject responseItem = requestItem.post(getToken());
		// Deleted entries become null elements of the returned list, because each converted result
		// is added as it is.
		JsonArray objs = responseItem.getJsonArray("items");
        return toExtendedWellavanDocumentItems(libraryId, parentPath, parentIds, objs);
	}

	public void release() {
		disconnect();
	}
	
	public void disconnect() {
		URL serviceUrl = getServiceUrl("disconnect");
		WellavanDocumentRequestWrapper request = new WellavanDocumentRequestWrapper(serviceUrl); 
		request.post(getToken());
	}
	
	public void logout() {
		URL serviceUrl = getServiceUrl("logout");
		WellavanDocumentRequestWrapper request = new WellavanDocumentRequestWrapper(serviceUrl); 
		request.post(getToken());
	}

	@Override
	public List<WellavanDocumentLibrary> getLibs() {
		List<WellavanDocumentLibrary> libs = super.getLibs();
		// The maps are filled only while one of them is empty. Later calls still return the fresh
		// list from the service but leave the maps unchanged. When two libraries share a name, the
		// last one wins in the name map.
		if(extendedWellavanDocumentLibraryByNames.isEmpty() || extendedWellavanDocumentLibraryByIds.isEmpty()) {
			for(WellavanDocumentLibrary wellavanDocumentLibrary : libs) {
				ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary = new ExtendedWellavanDocumentLibrary(wellavanDocumentLibrary.getId(), wellavanDocumentLibrary.getName(), wellavanDocumentLibrary.getComment(), getConnectionDefinitionName());
				extendedWellavanDocumentLibraryByNames.put(wellavanDocumentLibrary.getName(), extendedWellavanDocumentLibrary);
				extendedWellavanDocumentLibraryByIds.put(wellavanDocumentLibrary.getIdAsString(), extendedWellavanDocumentLibrary);
			}
		}
		return libs; 
	}

	/**
	 * Returns the parent item when the item has a parent idi, otherwise the cached library it
	 * belongs to, and null when neither is found. A parent idi whose reply converts to null, such
	 * as a deleted parent, yields null without falling back to the library.
	 */
	public Object getParentWellavanDocumentObject(ExtendedWellavanDocumentItem extendedWellavanDocumentItem) {
		if(null != extendedWellavanDocumentItem) {
			if(StringUtils.isNotEmpty(extendedWellavanDocumentItem.getParentIdi())) {
				gedConnect(Integer.valueOf(extendedWellavanDocumentItem.getLibraryId()));
				URL serviceUrl = getServiceUrl("get_item_for_idi");
				WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
				requestItem.addParam("idi", extendedWellavanDocumentItem.getParentIdi());
				JsonObject responseItem = requestItem.post(getToken());
				ExtendedWellavanDocumentItem parentExtendedWellavanDocumentItem = toExtendedWellavanDocumentItem(responseItem, extendedWellavanDocumentItem.getLibraryId(), null, null);
				if(null != parentExtendedWellavanDocumentItem) {
					return parentExtendedWellavanDocumentItem;
				}
			} else if(StringUtils.isNotEmpty(extendedWellavanDocumentItem.getLibraryId())) {
				ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary = getWellavanDocumentLibraryById(extendedWellavanDocumentItem.getLibraryId());				
				if(null != extendedWellavanDocumentLibrary) {
					return extendedWellavanDocumentLibrary;
				}
			}
		}
		return null;
	}

	/**
	 * Reads only the cache filled by getLibs. A null or empty name returns null without a map
	 * lookup.
	 */
	public ExtendedWellavanDocumentLibrary getWellavanDocumentLibraryByName(String name) {
		ExtendedWellavanDocumentLibrary wellavanDocumentLibrary = null;
		if(StringUtils.isNotEmpty(name)) { 
			wellavanDocumentLibrary = extendedWellavanDocumentLibraryByNames.get(name);
		}
		return wellavanDocumentLibrary;
	}
	
	public ExtendedWellavanDocumentLibrary getWellavanDocumentLibraryById(String id) {
		ExtendedWellavanDocumentLibrary wellavanDocumentLibrary = null;
		if(StringUtils.isNotEmpty(id)) { 
			wellavanDocumentLibrary = extendedWellavanDocumentLibraryByIds.get(id);
		}
		return wellavanDocumentLibrary;
	}

	protected List<ExtendedWellavanDocumentItem> toExtendedWellavanDocumentItems(String libraryId, List<String> parentPath, List<String> parentIds, JsonArray objs) {
        List<ExtendedWellavanDocumentItem> items = new ArrayList<>();
        if (objs != null) {
            for (int i = 0; i < objs.size(); i++) {
                // Each element goes through the single-item conversion with the same library, path
                // and parent ids, so the list keeps the order of the JSON array.
                items.add(toExtendedWellavanDocumentItem(objs.getJsonObject(i), libraryId, parentPath, parentIds));
            }
        }
        return items;
    }
	
	protected ExtendedWellavanDocumentItem toExtendedWellavanDocumentItem(JsonObject object, String libraryId, List<String> parentPath, List<String> parentIds) {
		if(null != object) {
			// Deleted entries are dropped here, so callers can receive null even when the service
			// answered.
			if(object.containsKey("is_deleted") && object.getBoolean("is_deleted")) {
				//ignore this document because this document is deleted
				return null;
			}
			// A path passed in by the caller wins. Otherwise location is split on single
			// backslashes, so A\B\C gives [A, B, C].
			if(CollectionUtils.isEmpty(parentPath) && object.containsKey("location")) {
				String location = object.getString("location");	
				if(StringUtils.isNotEmpty(location)) {
					parentPath = Arrays.asList(location.split("\\\\"));
				}
			}
			List<String> parentsIdis = new ArrayList<>();
			// parents_idis uses the same backslash separator. When it is absent or empty, the ids
			// passed in are used instead, and these may be null.
			if (object.containsKey("parents_idis") && StringUtils.isNotEmpty(object.getString("parents_idis"))) {
				parentsIdis = Arrays.asList(object.getString("parents_idis").split("\\\\"));
			}
			if(CollectionUtils.isEmpty(parentsIdis)) {
				parentsIdis = parentIds;
			}
			ExtendedWellavanDocumentItem item = new ExtendedWellavanDocumentItem(connectionDefinitionName, libraryId, parentsIdis, parentPath);
			// JsonObject.getInt and getString throw when idi, title, level or drive_level is
			// missing, so the reply must carry all four.
			item.setId(object.getInt("idi"));
			item.setName(object.getString("title"));
			item.setLevel(object.getInt("level"));
			item.setDriveLevel(object.getInt("drive_level"));
			JsonArray docs = object.getJsonArray("documents");	
			if(null != docs) {
				String s = "";
			}
			return item;
		}
		return null;
    }
	
   public WellavanDocumentItem browse(String path, boolean create) {
       // Walking starts at the item with idi 1, the same root owner id that the other requests
       // use.
       WellavanDocumentItem item = new WellavanDocumentItem(1);
       // StringTokenizer skips empty segments, so a/b, /a/b and a//b all walk a and then b.
       StringTokenizer st = new StringTokenizer(path, "/");
       while (st.hasMoreTokens()) {
           // The check runs before each descent, so no segment is resolved below a CHEMISE level
           // item; reaching one fails with path.too.long.
           if (item.getLevel() == WellavanDocumentLevel.CHEMISE) {
               throw new SDKException("wellavan-document.services.error.path.too.long", new String[0]);
           }
           List<WellavanDocumentItem> items = this.gedGetItems(item.getIdi());
           boolean found = false;
           String next = st.nextToken();
           for (WellavanDocumentItem child : items) {
               // Names match case-insensitively, and the first matching child wins.
               if (child.getName().equalsIgnoreCase(next)) {
                   item = child;
                   found = true;
                   break;
               }
           }          
           // A missing segment is created under the current item when create is set.
           if (!found) {
               if (!create) {
                   throw new SDKException("wellavan-document.services.error.path.not.found", new String[] { next });
               }
               // The missing segment is created as a one-element branch under the current item's
               // id.
               WellavanDocumentRequestWrapper request = new WellavanDocumentRequestWrapper(getServiceUrl("create_branch"));
               request.addParam("idi", item.getId());
               request.addParam("branch", toCommaText(Arrays.asList(next)));
               // The new item is built only from last_idi in the reply, so the next segment lists
               // its children by that id.
               item = new WellavanDocumentItem(request.post(getToken()).getInt("last_idi"));
           }
       }
       return item;
   }
   
   public void gedDeleteItem(int idi, boolean forever) {
       URL serviceUrl = getServiceUrl("delete_item");
	   WellavanDocumentRequestWrapper request = new WellavanDocumentRequestWrapper(serviceUrl);
	   request.addParam("idi", String.valueOf(idi));
       // erase=true is added only for forever deletes; otherwise the request carries just the idi.
       if ( forever) {
    	   request.addParam("erase", "true");
       }
	   request.post(getToken());
   }


}

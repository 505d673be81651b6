/*
 * Wraps the inherited library client to read, list and create items in a document library through
 * named web services, turning each JSON reply into an ExtendedWellavanDocumentItem tagged with the
 * connection name and library id. Every item call first selects the library with gedConnect, using
 * the library id parsed as an integer, then posts a request carrying the current token. Two maps
 * cache the libraries by name and by id; the constructor fills them through init and getLibs, and
 * the library lookups and getParentWellavanDocumentObject read only from them. browse walks a
 * slash-separated path from the root item and can create missing levels.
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

public class ExtendedLibraryClient extends LibraryClient {

	private static final Logger LOG = Logger.getLogger(ExtendedLibraryClient.class);

	/**
	 * Null when the constructor gets no connection definition; it is copied onto every cached
	 * library and converted item.
	 */
	protected String connectionDefinitionName;

	// Libraries

	protected Map<String, ExtendedWellavanDocumentLibrary> extendedWellavanDocumentLibraryByNames;

	/**
	 * Keyed by getIdAsString, and filled in the same loop as the by-name map so both hold the same
	 * libraries.
	 */
	protected Map<String, ExtendedWellavanDocumentLibrary> extendedWellavanDocumentLibraryByIds;

	public ExtendedLibraryClient(final IContext context, final IConnectionDefinition<LibraryClient> connectionDefinition) {
		super(connectionDefinition, context);
		if(connectionDefinition != null) {
			this.connectionDefinitionName = connectionDefinition.getName();
		}
		// Runs after the name is set, because getLibs passes getConnectionDefinitionName into each
		// cached library.
		init();
	}

	/**
	 * Replaces both maps with empty ones, which forces getLibs to rebuild the cache from the
	 * server; calling it again therefore refreshes the libraries.
	 */
	public void init() {
		this.extendedWellavanDocumentLibraryByNames = new HashMap<>();
		this.extendedWellavanDocumentLibraryByIds = new HashMap<>();
		getLibs();
	}

	public String getConnectionDefinitionName() {
		return this.connectionDefinitionName;
	}

	public ExtendedWellavanDocumentItem getWellavanDocumentItemById(String libraryId, String id) {

		// A non-numeric library id makes Integer.valueOf throw NumberFormatException before any
		// request is sent.
		gedConnect(Integer.valueOf(libraryId));

		URL serviceUrl = getServiceUrl("get_item_for_idi");
		WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
		requestItem.addParam("idi", id);

		JsonObject responseItem = requestItem.post(getToken());
		// Returns null when the reply is null or marks the item as deleted.
		return toExtendedWellavanDocumentItem(responseItem, libraryId, null, null);

	}

	/**
	 * Quotes every name and joins them with commas, e.g. ["A","B"] gives "A","B" with each name in
	 * quotes; an empty list gives an empty string.
	 */
	public String toCommaText(List<String> names) {
		String fullpath = "";
		int index = 0;
		for (String name : names) {
			fullpath = fullpath + "\""+name+"\"";
			index++;
			if(index != names.size()) {
				fullpath = fullpath + ",";
			}
		}
		return fullpath;
	}

	/**
	 * Creates the whole branch under the root in one request, then makes a second request for the
	 * new item through its last_idi; returns null when the first reply is null.
	 */
	public ExtendedWellavanDocumentItem createBranch(String libraryId, List<String> names) {
			String fullpath = toCommaText(names);
			gedConnect(Integer.valueOf(libraryId));
			URL serviceUrl = getServiceUrl("create_branch");
			WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
			requestItem.addParam("idi", "1"); // "1" => Root Idi
			requestItem.addParam("branch", fullpath);
			JsonObject responseItem = requestItem.post(getToken());
			if(responseItem != null) {
				return getWellavanDocumentItemById(libraryId, String.valueOf(responseItem.getInt("last_idi")));
			}
		return null;
	}

	/**
	 * Only the first five entries are sent, as c1 to c4 and folder, and any further ones are
	 * ignored; a null or empty list returns null without connecting, and any exception is logged
	 * and turned into null.
	 */
	public ExtendedWellavanDocumentItem getWellavanDocumentItemByName(String libraryId, List<String> paths) {
		if(CollectionUtils.isNotEmpty(paths)) {
			try {
					gedConnect(Integer.valueOf(libraryId));
					URL serviceUrl = getServiceUrl("get_item_for_criteria");
					WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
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
			} catch (Exception e) {
				LOG.error("Unable to get item by criteria in library " + libraryId, e);
				return null;
			}
		}
		return null;
	}

	public ExtendedWellavanDocumentItem getWellavanDocumentItemByParent(Object parent, String name) {
		if(parent != null && StringUtils.isNotEmpty(name)) {
			String libraryId = "";
			String parentId = "";
			// A library parent is searched from the root idi; any other parent type returns
			// null.
			if(parent instanceof ExtendedWellavanDocumentLibrary) {
				libraryId = ((ExtendedWellavanDocumentLibrary)parent).getIdAsString();
				parentId = "1"; // "1" => Root Idi
			} else if(parent instanceof ExtendedWellavanDocumentItem) {
				libraryId = ((ExtendedWellavanDocumentItem)parent).getLibraryId();
				parentId = ((ExtendedWellavanDocumentItem)parent).getId();
			}
			// An item parent with an empty library id skips the request and returns null.
			if(StringUtils.isNotEmpty(libraryId)) {
				gedConnect(Integer.valueOf(libraryId));
				URL serviceUrl = getServiceUrl("get_item_idi_for_lib");
				WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
				requestItem.addParam("owner_idi", parentId);
				requestItem.addParam("lib", name);

				JsonObject responseItem = requestItem.post(getToken());
				return toExtendedWellavanDocumentItem(responseItem, libraryId, null, null);
			}
		}
		return null;
	}

	/**
	 * With a library parent, parentId equals the library id, so the check below sends the root
	 * idi. A null parent or a parent of another type leaves libraryId empty, and Integer.valueOf
	 * then throws NumberFormatException.
	 */
	public List<ExtendedWellavanDocumentItem> getWellavanDocumentItemsByParent(Object parent) {
		String libraryId = "";
		String parentId = "";
		List<String> parentPath = new ArrayList<String>();
		List<String> parentIds = new ArrayList<String>();

		if(parent instanceof ExtendedWellavanDocumentItem) {
			libraryId = ((ExtendedWellavanDocumentItem)parent).getLibraryId();
			parentId = ((ExtendedWellavanDocumentItem)parent).getId();
			parentPath = ((ExtendedWellavanDocumentItem)parent).getCurrentSystemPath();
			parentIds = ((ExtendedWellavanDocumentItem)parent).getParentIdis();
			// Keeps a non-null list as the fallback parent idis for children whose reply has none.
			if(CollectionUtils.isEmpty(parentIds)) {
				parentIds = new ArrayList<String>();
			}
		} else if(parent instanceof WellavanDocumentLibrary) {
			libraryId = ((WellavanDocumentLibrary)parent).getIdAsString();
			parentId = ((WellavanDocumentLibrary)parent).getIdAsString();
			parentPath = new ArrayList<String>();
		}

		gedConnect(Integer.valueOf(libraryId));
		URL serviceUrl = getServiceUrl("get_Items");
		WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
		if(StringUtils.isNotEmpty(libraryId) && StringUtils.equals(libraryId, parentId)) {
			requestItem.addParam("owner_idi", "1"); // "1" => Root Idi
		} else {
			requestItem.addParam("owner_idi", parentId);
		}
		JsonObject responseItem = requestItem.post(getToken());

		JsonArray objs = responseItem.getJsonArray("items");
		// Deleted entries come back from the converter as null and are still added, so the list
		// can hold null elements.
		return toExtendedWellavanDocumentItems(libraryId, parentPath, parentIds, objs);
	}

	/**
	 * Only calls disconnect; logout is a separate service that release does not call.
	 */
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
		// The server is asked for the libraries on every call, but the maps are filled only while
		// one of them is empty, so later calls return fresh data without updating the cache. When
		// two libraries share a name, the later one replaces the earlier one in the by-name map.
		List<WellavanDocumentLibrary> libs = super.getLibs();
		if(this.extendedWellavanDocumentLibraryByNames.isEmpty() || this.extendedWellavanDocumentLibraryByIds.isEmpty()) {
			for (WellavanDocumentLibrary wellavanDocumentLibrary : libs) {
				ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary = new ExtendedWellavanDocumentLibrary(wellavanDocumentLibrary.getId(), wellavanDocumentLibrary.getName(), wellavanDocumentLibrary.getComment(), getConnectionDefinitionName());
				this.extendedWellavanDocumentLibraryByNames.put(wellavanDocumentLibrary.getName(), extendedWellavanDocumentLibrary);
				this.extendedWellavanDocumentLibraryByIds.put(wellavanDocumentLibrary.getIdAsString(), extendedWellavanDocumentLibrary);
			}
		}
		return libs;
	}

	/**
	 * An item with a parent idi is resolved by a server call for that idi; an item without one is
	 * taken as sitting directly under its library, which comes from the cache. A null or deleted
	 * parent reply returns null.
	 */
	public Object getParentWellavanDocumentObject(ExtendedWellavanDocumentItem extendedWellavanDocumentItem) {
		if(extendedWellavanDocumentItem != null) {

			if(StringUtils.isNotEmpty(extendedWellavanDocumentItem.getParentIdi())) {
				gedConnect(Integer.valueOf(extendedWellavanDocumentItem.getLibraryId()));
				URL serviceUrl = getServiceUrl("get_item_for_idi");
				WellavanDocumentRequestWrapper requestItem = new WellavanDocumentRequestWrapper(serviceUrl);
				requestItem.addParam("idi", extendedWellavanDocumentItem.getParentIdi());

				JsonObject responseItem = requestItem.post(getToken());
				ExtendedWellavanDocumentItem parentExtendedWellavanDocumentItem = toExtendedWellavanDocumentItem(responseItem, extendedWellavanDocumentItem.getLibraryId(), null, null);
				if(parentExtendedWellavanDocumentItem != null) {
					return parentExtendedWellavanDocumentItem;
				}
			} else if(StringUtils.isNotEmpty(extendedWellavanDocumentItem.getLibraryId())) {
				// Lib
				ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary = getWellavanDocumentLibraryById(extendedWellavanDocumentItem.getLibraryId());
				if(extendedWellavanDocumentLibrary != null) {
					return extendedWellavanDocumentLibrary;
				}
			}
		}
		return null;
	}

	/**
	 * Reads only the cache built by getLibs and never calls the server; an empty name gives null.
	 */
	public ExtendedWellavanDocumentLibrary getWellavanDocumentLibraryByName(String name) {
		ExtendedWellavanDocumentLibrary wellavanDocumentLibrary = null;
		if(StringUtils.isNotEmpty(name)) {
			wellavanDocumentLibrary = extendedWellavanDocumentLibraryByNames.get(name);
		}
		return wellavanDocumentLibrary;
	}

	/**
	 * Same cache-only lookup keyed by the id string; an empty id gives null.
	 */
	public ExtendedWellavanDocumentLibrary getWellavanDocumentLibraryById(String id) {
		ExtendedWellavanDocumentLibrary wellavanDocumentLibrary = null;
		if(StringUtils.isNotEmpty(id)) {
			wellavanDocumentLibrary = extendedWellavanDocumentLibraryByIds.get(id);
		}
		return wellavanDocumentLibrary;
	}

	/**
	 * A null array gives an empty list.
	 */
	protected List<ExtendedWellavanDocumentItem> toExtendedWellavanDocumentItems(String libraryId, List<String> parentPath, List<String> parentIds, JsonArray objs) {
		List<ExtendedWellavanDocumentItem> items = new ArrayList<ExtendedWellavanDocumentItem>();
		if(objs != null) {
			for (int i = 0; i < objs.size(); i++) {
				items.add(toExtendedWellavanDocumentItem(objs.getJsonObject(i), libraryId, parentPath, parentIds));
			}
		}
		return items;
	}

	protected ExtendedWellavanDocumentItem toExtendedWellavanDocumentItem(JsonObject object, String libraryId, List<String> parentPath, List<String> parentIds) {
		if(object != null) {
			// Deleted items return null rather than an item with a flag.
			if(object.containsKey("is_deleted") && object.getBoolean("is_deleted")) {
				return null;
			}

			// The location is used only when the caller gave no path; it is split on backslashes,
			// e.g. "Clients\Contracts" gives ["Clients","Contracts"].
			if(CollectionUtils.isEmpty(parentPath) && object.containsKey("location")) {
				String location = object.getString("location");
				if(StringUtils.isNotEmpty(location)) {
					parentPath = Arrays.asList(location.split("\\\\"));
				}
			}

			List<String> parentsIdis = new ArrayList<String>();
			if(object.containsKey("parents_idis") && StringUtils.isNotEmpty(object.getString("parents_idis"))) {
				// Arrays.asList gives a fixed-size list. An empty string is left out, so the
				// fallback below then applies.
				parentsIdis = Arrays.asList(object.getString("parents_idis").split("\\\\"));
			}

			// Falls back to the caller's parent idis, which can be null when the caller passed
			// none.
			if(CollectionUtils.isEmpty(parentsIdis)){ // If not parents idis were found
				parentsIdis = parentIds;
			}

			ExtendedWellavanDocumentItem item = new ExtendedWellavanDocumentItem(this.connectionDefinitionName, libraryId, parentsIdis, parentPath);
			// getInt and getString on a missing key throw, so a reply without idi, title, level or
			// drive_level fails here.
			item.setId(object.getInt("idi"));
			item.setName(object.getString("title"));
			item.setLevel(object.getInt("level"));
			item.setDriveLevel(object.getInt("drive_level"));

			JsonArray docs = object.getJsonArray("documents");
			if(docs != null) {
				String s = "";
			}

			return item;
		}
		return null;

	}

	/**
	 * Permet de parcourir l'arborescence GED
	 */
	public WellavanDocumentItem browse( String path, boolean create ) {
		// Starts at the item with idi 1 and moves down one segment per token. StringTokenizer
		// skips empty segments, so "/a//b/" walks a then b, and an empty path returns the starting
		// item.
		WellavanDocumentItem item = new WellavanDocumentItem(1);
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens()) {
			// A CHEMISE item cannot be descended into, so any segment after it throws.
			if ( item.getLevel() == WellavanDocumentLevel.CHEMISE ) {
				throw new SDKException("wellavan-document.services.error.path.too.long");
			}
			List<WellavanDocumentItem> items = gedGetItems(item.getIdi());
			boolean found = false;
			String next = st.nextToken();
			for (WellavanDocumentItem child : items) {
				// Matches case-insensitively and takes the first hit; if none matches, the segment
				// is created under the same item when create is set.
				if (child.getName().equalsIgnoreCase(next)) {
					item = child;
					found = true;
					break;
				}
			}
			if (!found) {
				if (!create) {
					throw new SDKException("wellavan-document.services.error.path.not.found");
				}
				// Creates only the missing segment under the current item, and the loop then
				// continues from the new item, whose object is built from last_idi alone.
				WellavanDocumentRequestWrapper request = new WellavanDocumentRequestWrapper(getServiceUrl("create_branch"));
				request.addParam("idi", item.getId());
				request.addParam("branch", toCommaText(Arrays.asList(next)));
				item = new WellavanDocumentItem(request.post(getToken()).getInt("last_idi"));
			}
		}
		return item;
	}

}

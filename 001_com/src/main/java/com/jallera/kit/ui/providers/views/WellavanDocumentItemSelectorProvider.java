/*
 * Lets a selector browse a document library hierarchy and pick entries at a chosen depth. init
 * reads the connection definition and scope from the selector field component or from navigate
 * context parameters, builds the library client, and sets root and parent to that scope.
 * getObjects lists the children of parent, or all libraries at the top level. fetchLine turns each
 * entry into a row whose type label and checkbox depend on its drive level and on selectableLevel.
 * onBrowse moves parent, getParentKey walks back up without rising above root, and close releases
 * the client.
 */
package com.jallera.kit.ui.providers.views;

import com.galtefen.commons.utils.ImageIconCache;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.ISelectorViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractBrowsableViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.AbstractCollectionViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlImage;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.wellavan.document.ExtendedLibraryClient;
import com.wellavan.document.bean.WellavanDocumentLibrary;
import com.jallera.kit.ui.form.components.SingleWellavanDocumentObjectSelectorComponent;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.Validate;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentItem;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentLibrary;

/**
 * Provider to browse into Wellavan Document library. 
 * 
 * @property {Scope} scope protocol uri (or protocol support) of the root element to browse
 * @property {string} connection-name name of the connection definition of the wellavan document connector to use
 * @property {selectable-level} selectable-level wellavan document folder level to select. 
 *           0 = library
 *           1 = shelf          (armoire)
 *           2 = aisle          (rayon)
 *           3 = binder         (classeur)
 *           4 = inter-leave    (intercalaire)
 */
@SuppressWarnings("unchecked")
public class WellavanDocumentItemSelectorProvider extends AbstractBrowsableViewProvider implements ICollectionViewProvider<Object>, ISelectorViewProvider {
	
	private static final Logger LOG = Logger.getLogger(WellavanDocumentItemSelectorProvider.class);
	
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_ICON = "icon";
	
	public static final String CONTEXT_SCOPE = "scope";
	public static final String CONTEXT_CONNECTION_NAME = "connection-name";
	public static final String CONTEXT_SELECTABLE_LEVEL = "selectable-level";
	public static final String CONTEXT_DEBUG = "debug";
	
	/**
	 * Scope given at init; null means browsing starts at the list of libraries. getRootOptions and
	 * getParentKey compare against it.
	 */
	protected Object	       root;
	/**
	 * Object currently browsed into, whose children getObjects lists; init sets it and onBrowse
	 * updates it.
	 */
	protected Object	       parent;
	/**
	 * Library client built in init; it stays null when init fails before building it.
	 */
	protected ExtendedLibraryClient	wellavanDocumentModule	= null;
	/**
	 * -1 leaves every row selectable; any other value restricts the checkbox as described in
	 * fetchLine.
	 */
	protected int selectableLevel = -1;
	/**
	 * Set from the debug context parameter; when true, a column shows each row's protocol URI.
	 */
	protected boolean debug = false;
	
	public WellavanDocumentItemSelectorProvider(INavigateContext context, CtlAbstractView associatedView) {
		super(context, associatedView);
	}

	@Override
	public void init() {
		// Settings come from the selector field when it is a
		// SingleWellavanDocumentObjectSelectorComponent, otherwise from the navigate context
		// parameters. A non-numeric selectable level makes Integer.parseInt throw, which the catch
		// below reports.
		super.init();
		IContext loggedContext = getRootNavigator().getContext();
		IProtocolSupport scope = null;
		IPortalModule portalModule = null;

		try {
			IConnectionDefinition connectionDefinition;
			if (this.getParentSelector().getSelectorField() instanceof SingleWellavanDocumentObjectSelectorComponent) {
				connectionDefinition = (IConnectionDefinition) ((SingleWellavanDocumentObjectSelectorComponent) this.getParentSelector().getSelectorField()).getExternalConnection();
				scope = ((SingleWellavanDocumentObjectSelectorComponent) this.getParentSelector().getSelectorField()).getScope();
				String sLevel = ((SingleWellavanDocumentObjectSelectorComponent) this.getParentSelector().getSelectorField()).getSelectableLevel();
				if(StringUtils.isNotEmpty(sLevel)) {
					selectableLevel = Integer.parseInt(sLevel);
				}
			} else {
				// The portal module is acquired only on this branch, and the finally block
				// releases it however the try ends.
				portalModule = Modules.getPortalModule();
				// the name of the connection definition to use
				String connectionName = context.getParameterString(CONTEXT_CONNECTION_NAME);
				// An empty or missing connection name throws here, and the catch reports it.
				Validate.notEmpty(connectionName, "the parameter CONNECTION_NAME is null : " + connectionName);
				connectionDefinition = portalModule.getConnectionDefinition(loggedContext, connectionName);
				
				// A scope object is used as it is, and a non-empty string is resolved as a
				// protocol URI. Any other type leaves the scope null.
				if(context.getParameterObject(CONTEXT_SCOPE) != null) {
					if(context.getParameterObject(CONTEXT_SCOPE) instanceof IProtocolSupport) {
						scope = (IProtocolSupport) context.getParameterObject(CONTEXT_SCOPE);
					} else if(context.getParameterObject(CONTEXT_SCOPE) instanceof String && StringUtils.isNotEmpty(context.getParameterString(CONTEXT_SCOPE))) {
						scope = portalModule.getElementByProtocolURI(context.getParameterString(CONTEXT_SCOPE));
					}
				}
				
				// A string value is parsed and an Integer value is used as it is; other types keep
				// the default of -1.
				if(context.getParameterObject(CONTEXT_SELECTABLE_LEVEL) != null) {
					if((context.getParameterObject(CONTEXT_SELECTABLE_LEVEL) instanceof String && StringUtils.isNotEmpty(context.getParameterString(CONTEXT_SELECTABLE_LEVEL)))) {
						 selectableLevel = Integer.parseInt(context.getParameterString(CONTEXT_SELECTABLE_LEVEL));
					} else  if(context.getParameterObject(CONTEXT_SELECTABLE_LEVEL) instanceof Integer ) {
						 selectableLevel = (Integer) context.getParameterObject(CONTEXT_SELECTABLE_LEVEL);
					}
				}
				
			}
			
			// If no connection definition is found, this throws before the client is built, and
			// wellavanDocumentModule stays null.
			Validate.notNull(connectionDefinition, "the connectionDefinition is null ");

			wellavanDocumentModule = new ExtendedLibraryClient(loggedContext, connectionDefinition);
		} catch (Exception e) {
			Navigator.getNavigator().processErrors(e, true);
		} finally {
			Modules.releaseModule(portalModule);
		}

		// This is read after the try, so it still applies when setup failed. It must be set before
		// addDynamicColumns, which adds the debug column only when the flag is true.
		if(context.getParameterString(CONTEXT_DEBUG) != null && StringUtils.equalsIgnoreCase("true", context.getParameterString(CONTEXT_DEBUG))) {
			debug = true;
		}
		// Runs even when setup failed; a null scope starts browsing at the library list.
		root = scope;
		parent = root;

		this.browseDirectlyToSelected();
		addDynamicColumns();
	}

	protected Collection<Option> getRootOptions() {
		Collection<Option> ret = new ArrayList<>();
		// While the view is still at root and the selector already holds values, no root option is
		// offered.
		if (root != null && root == parent && CollectionUtils.isNotEmpty(this.getParentSelector().getSelectorField().getValueAsList())) {
			return null;
		}
		String label = getBrowsableLabel(parent);
		// A null parent becomes the key "", which getBrowsableLabel and getObjects treat as the
		// top level, the same as null.
		ret.add(new Option(parent == null ? "" : parent, label));
		return ret;
	}

	/**
	 * Get browse option hyperlink label.
	 * 
	 * @param key key of the option
	 * @return label for the option.
	 */
	protected String getBrowsableLabel(Object key) {
		// Null and string keys both mean the top level and get the generic library label; types
		// other than items and libraries get null.
		if (key == null || key instanceof String) {
			return getStaticString("LG_KIT_LG_WELLAVAN_DOCUMENT_LIBRARY");
		}
		Object object = key;
		if (object instanceof ExtendedWellavanDocumentItem) {
			return ((ExtendedWellavanDocumentItem) object).getName();
		} else if (object instanceof WellavanDocumentLibrary) {
			return ((WellavanDocumentLibrary) object).getName();
		} 
		return null;
	}

	/**
	 * Get parent object of Wellavan Document hierarchy.
	 * 
	 * @param key Key of the object.
	 * @return parent object
	 */
	protected Object getParentKey(Object key) {
		if(key instanceof ExtendedWellavanDocumentItem) {
			// Stops the walk at root. With root at drive level 2, a key at level 2 or lower yields
			// null, while a key at level 3 asks the client for its parent. Libraries, other types
			// and a missing parent also yield null.
			if(key instanceof ExtendedWellavanDocumentItem && root instanceof ExtendedWellavanDocumentItem && ((ExtendedWellavanDocumentItem) root).getDriveLevel() >= ((ExtendedWellavanDocumentItem) key).getDriveLevel()) {
				 return null;
			}
			Object parent =  this.wellavanDocumentModule.getParentWellavanDocumentObject((ExtendedWellavanDocumentItem)key);
			if(parent != null) {
				return parent;
			}
		}
		return null;
	}

	@Override
	protected void onBrowse(Object key) {
		// Updated before delegating, so the refreshed list reads the new parent.
		parent = key;
		super.onBrowse(key);
	}

	protected Collection<Option> getBrowsableOptions() {
		return null;
	}

	public Collection<Object> getObjects() {
		Collection<Object> rs = new ArrayList<Object>();

		// At the top level, each library from the client is wrapped together with the connection
		// definition name. Under an item or a library, its children are listed; any other parent
		// type gives an empty list.
		if(parent == null || (parent instanceof String)) {
			if (CollectionUtils.isNotEmpty(this.wellavanDocumentModule.getLibs())) {
				for (WellavanDocumentLibrary wellavanDocumentLibrary : this.wellavanDocumentModule.getLibs()) {
					ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary = new ExtendedWellavanDocumentLibrary(wellavanDocumentLibrary.getId(), 
							                                                                   wellavanDocumentLibrary.getName(), 
							                                                                   wellavanDocumentLibrary.getComment(),
							                                                                   wellavanDocumentModule.getConnectionDefinitionName());
					rs.add(extendedWellavanDocumentLibrary);
				} 
			}
		} else if(parent instanceof ExtendedWellavanDocumentItem || parent instanceof WellavanDocumentLibrary) {
			for (ExtendedWellavanDocumentItem extendedWellavanDocumentItem : this.wellavanDocumentModule.getWellavanDocumentItemsByParent(parent)) {
				rs.add(extendedWellavanDocumentItem);
			}
		}
		
		return rs;
	}

	public ViewModelItem fetchLine(Object object) {
		ViewModelItem viewModelItem = new ViewModelItem(object);
		int currentSelectableLevel = -1;
		
		if(object instanceof ExtendedWellavanDocumentLibrary) {
			ExtendedWellavanDocumentLibrary wellavanDocumentLibrary = (ExtendedWellavanDocumentLibrary)object;
			viewModelItem.setValue(COLUMN_LABEL, wellavanDocumentLibrary.getName());
			viewModelItem.setValue(COLUMN_DESCRIPTION,wellavanDocumentLibrary.getComment());
			viewModelItem.setValue(COLUMN_PATH, wellavanDocumentLibrary.getName());
			viewModelItem.setValue(COLUMN_TYPE, getStaticString("LG_KIT_LG_WELLAVAN_DOCUMENT_LIBRARY"));
			if(debug) {
				viewModelItem.setValue(CONTEXT_DEBUG, ((ExtendedWellavanDocumentLibrary) object).getProtocolURI(true));
			}
			
			// Libraries count as level 0 and can always be browsed. Items use their drive level
			// and can be browsed only when the client marks them as browseable.
			currentSelectableLevel = 0;
			viewModelItem.setBrowsableColumn(COLUMN_LABEL);
		} else if(object instanceof ExtendedWellavanDocumentItem) {
			ExtendedWellavanDocumentItem wellavanDocumentItem = (ExtendedWellavanDocumentItem)object;
			viewModelItem.setValue(COLUMN_LABEL, wellavanDocumentItem.getName());
			viewModelItem.setValue(COLUMN_DESCRIPTION,wellavanDocumentItem.getDescription());
			viewModelItem.setValue(COLUMN_PATH, wellavanDocumentItem.getPath());
			viewModelItem.setValue(COLUMN_ICON, new CtlImage(ImageIconCache.getIconUri("folder", "small")));
			currentSelectableLevel = wellavanDocumentItem.getDriveLevel();
			int maxColumnsCount = wellavanDocumentModule.getMaxColumnsCount();
			// The type label depends on the level and on the client's maximum columns count. The
			// level equal to the count gets the folder label, and lower levels 4, 3, 2 and 1 get
			// the intercalaire, classeur, rayon and armoire labels where the count allows them.
			// With a count of 4, level 4 is a folder and level 3 a classeur.
			if(maxColumnsCount == currentSelectableLevel) {
				viewModelItem.setValue(COLUMN_TYPE, getStaticString("LG_KIT_WELLAVAN_DOCUMENT_FOLDER") );
			} else 
			if(maxColumnsCount == 5 && currentSelectableLevel == 4) {
				viewModelItem.setValue(COLUMN_TYPE, getStaticString("LG_KIT_WELLAVAN_DOCUMENT_INTERCALAIRE") );
			} else 
			if(maxColumnsCount == 4 && currentSelectableLevel == 3 ||
				maxColumnsCount == 5 && currentSelectableLevel == 3) {
				viewModelItem.setValue(COLUMN_TYPE, getStaticString("LG_KIT_WELLAVAN_DOCUMENT_CLASSEUR") );
			} else 
			if(maxColumnsCount == 3 && currentSelectableLevel == 2 ||
				maxColumnsCount == 4 && currentSelectableLevel == 2 ||
				maxColumnsCount == 5 && currentSelectableLevel == 2) {
				viewModelItem.setValue(COLUMN_TYPE, getStaticString("LG_KIT_WELLAVAN_DOCUMENT_RAYON") );
			} else  
			if(maxColumnsCount == 2 && currentSelectableLevel == 1 ||
				maxColumnsCount == 3 && currentSelectableLevel == 1 ||
				maxColumnsCount == 4 && currentSelectableLevel == 1 ||
				maxColumnsCount == 5 && currentSelectableLevel == 1) {
				viewModelItem.setValue(COLUMN_TYPE, getStaticString("LG_KIT_WELLAVAN_DOCUMENT_ARMOIRE") );
			}
			
			if(debug) {
				viewModelItem.setValue(CONTEXT_DEBUG, ((ExtendedWellavanDocumentItem) object).getProtocolURI(true));
			}
			
			if (wellavanDocumentItem.isBrowseable()) {
				viewModelItem.setBrowsableColumn(COLUMN_LABEL);
			}
		}
		
		// With selectableLevel -1, no checkbox is hidden. A level of 0 or more hides the checkbox
		// on every row of a different level, so with 2 a level-3 item loses it. Any other negative
		// level hides it on libraries and on items whose level differs from the maximum columns
		// count.
		if((selectableLevel < 0 || selectableLevel != currentSelectableLevel) && selectableLevel != -1) {
			if(selectableLevel >=  0 && selectableLevel != currentSelectableLevel       ) {
				viewModelItem.hideButton("checkbox");
			} else 
				if(currentSelectableLevel == 0 && selectableLevel < 0) {
				  viewModelItem.hideButton("checkbox");
			} else if(this.wellavanDocumentModule.getMaxColumnsCount() != currentSelectableLevel) {
				viewModelItem.hideButton("checkbox");
			}
		}
		
		return viewModelItem;
	}

	public void onActivate() {
	}
	
	public void addDynamicColumns() {
		AbstractCollectionViewModel abstractCollectionViewModel = (AbstractCollectionViewModel) getModel();
		// Cleared first so that repeated calls do not add duplicate columns.
		abstractCollectionViewModel.getColumns().clear();
		
		ViewModelColumn column = new ViewModelColumn(COLUMN_LABEL, getStaticString("LG_LABEL"), 0);		
		column.setZone(2);
		abstractCollectionViewModel.addColumn(column);
		
		column  = new ViewModelColumn(COLUMN_DESCRIPTION, getStaticString("LG_DESCRIPTION"), 0);
		column.setZone(6);
		abstractCollectionViewModel.addColumn(column);
		
		column  = new ViewModelColumn(COLUMN_TYPE, getStaticString("LG_TYPE"), 0);
		column.setDisplayLabel(true);
		column.setZone(0);
		abstractCollectionViewModel.addColumn(column);
		
		column  = new ViewModelColumn(COLUMN_ICON, getStaticString("LG_ICON"), -1);
		column.setZone(5);
		abstractCollectionViewModel.addColumn(column);
		
		column  = new ViewModelColumn(COLUMN_PATH, getStaticString("LG_PATH"), 0);
		column.setZone(10);
		column.setDisplayLabel(true);
		abstractCollectionViewModel.addColumn(column);
		if(this.debug) {
			// Keyed by CONTEXT_DEBUG, the same key under which fetchLine stores the protocol URI.
			column  = new ViewModelColumn(CONTEXT_DEBUG, getStaticString("DEBUG"), 0);
			column.setZone(10);
			column.setDisplayLabel(true);
			abstractCollectionViewModel.addColumn(column);
		}
	}

	@Override
	public boolean close() {
		// The client is null when init failed before building it.
		if(this.wellavanDocumentModule != null) {
			wellavanDocumentModule.release();
		}
		return super.close();
	}

	
	public void onOpen() {
		
	}

}

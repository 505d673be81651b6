/*
 * Supplies the rows of a portal contact search. Each query result resource's "id" is loaded as a
 * directory user and turned into a view row by PortalContactHelperProvider, using the column names
 * and search name held here. Search values given through setQueryParameters are added to the query
 * when its result is built. After a fetch that yields exactly one row, the provider opens that
 * contact's display page directly, using lastViewModelItem, which each built row overwrites.
 */
package com.jallera.kit.ui.providers.views;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.core.providers.IQueryResultViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.jallera.kit.ui.providers.PortalContactHelperProvider;
import com.jallera.kit.ui.providers.selectors.ExtendedQuerySelectorProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provider for portal users in a query.
 */
public class PortalContactQueryViewProvider extends ExtendedQuerySelectorProvider implements IQueryResultViewProvider<IResource>  {
	
	/**
	 * Stays empty unless the navigate context carries a non-empty search name; the value is passed
	 * to every row built.
	 */
	protected String viewContactSearchName = "";
	protected List<String> columnNames = new ArrayList<String>();
	/**
	 * Holds the row most recently built by getItem; afterFetch reads it to open a single result.
	 */
	protected ViewModelItem lastViewModelItem = null; 
	protected List<Object> queryParameters = new ArrayList<Object>();
	
	public PortalContactQueryViewProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
		if (StringUtils.isNotEmpty(context.getParameterString("CONTEXT_CONTACT_VDOC_KIT_SEARCH_NAME"))) {
			viewContactSearchName = context.getParameterString("CONTEXT_CONTACT_VDOC_KIT_SEARCH_NAME");
		}
	}
	
	@Override
	public QueryResult getQueryResult() {
		QueryResult queryResult = super.getQueryResult();
		// The search's values fill the query's placeholders, in order.
		for (int i = 0; i < queryParameters.size(); i++) {
			// Parameter names follow list positions, so two values become contact0 and contact1;
			// they are added to the inherited extendedQueryResult.
			extendedQueryResult.addParameter("contact" + i, queryParameters.get(i));
		}
		return queryResult;
	}

	@Override
	public void beforeFetch() {
		
	}

	@Override
	public void afterFetch() {
		// Only a single-row result is opened automatically; with zero or several rows the list
		// stays shown. The navigation targets the display method of the portal contact class and
		// copies every link parameter of that row.
		if (this.getListView().getItems().size() == 1) {
			INavigateContext propertiesCtx = new NavigateContext();
			if (lastViewModelItem != null) {
				propertiesCtx.setObjectName(lastViewModelItem.getKey().toString());
				propertiesCtx.setClassName("VDocKitPortalContact");
				propertiesCtx.setMethodName("display");			
				Map<String, String> linkParameters = lastViewModelItem.getLinkParameters();
	
				Iterator<Map.Entry<String, String>> entryIterator = linkParameters.entrySet().iterator();
				while (entryIterator.hasNext()) {
					Map.Entry<String, String> entry = entryIterator.next();
					propertiesCtx.setParameter(entry.getKey(), entry.getValue());
				}
				
				this.getNavigator().navigate(propertiesCtx);
			}
		}
	}
	
	@Override
	public ViewModelItem fetchLine(IResource resource) {
		return getItem(resource);
	}

	private ViewModelItem getItem(IResource resource) {
		IDirectoryModule directoryModule = null;
		try {
			directoryModule = Modules.getDirectoryModule();
			// A missing resource or id yields no row, and the finally block still releases the
			// module.
			if (resource == null || resource.getValue("id") == null) {
				return null;
			} 
			
			// The id is expected as a BigDecimal and is narrowed to a long for the storage key.
			BigDecimal id = (BigDecimal) resource.getValue("id");
			IUser user = directoryModule.getUser(new LongStorageKey(id.longValue()));
			 
			lastViewModelItem = PortalContactHelperProvider.getItem(user, this.getNavigator(), columnNames, viewContactSearchName);
			return lastViewModelItem;
		} catch (Exception e) {
			// Any failure, including an id of another type, is reported through the navigator, and
			// the method then returns null.
			this.getNavigator().processErrors(e, true);
		} finally {
			Modules.releaseModule(directoryModule);
		}
		return null;
	}

	
	/**
	 * Stores the given list itself, so rows built later use whatever the list holds at that time.
	 */
	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
	}

	public void setQueryParameters(List<Object> queryParameters) {
		this.queryParameters = queryParameters;
	}

}

/*
 * Collects the options of a list for display: a storage list's values in the logged-on user's
 * language, or a catalog list's own options fetched through a sysadmin workflow module.
 */
package com.jallera.kit.utils;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.lists.classes.StorageListHelper;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;

public class OptionUtils {

	private static final Logger LOG = Logger.getLogger(OptionUtils.class);
	
	/**
	 * Retrieves the options of a storage list (type 803) or of a catalog list (type 800).
	 */
	public static Collection<IOptionList.IOption> getOptionList(
			IContext context, 
			ICatalog catalog, 
			IList list)
	throws WorkflowModuleException  {
		
		// A null argument fails at once with IllegalArgumentException, before any lookup.
		if (context == null)
			throw new IllegalArgumentException("The 'context' argument should not be null or empty!");

		if (catalog == null)
			throw new IllegalArgumentException("The 'catalog' argument should not be null or empty!");

		if (list == null)
			throw new IllegalArgumentException("The 'property' argument should not be null or empty!");
		
		
		Collection<IOptionList.IOption> options = new ArrayList<IOptionList.IOption>();
		// A list of any other type leaves the collection empty, so the caller gets an empty result
		// rather than an error.
		if (list.getType() == 803) {
			
			// When there is no navigator, for example outside a UI request, the language falls
			// back to fr.
			String language = Navigator.getNavigator() == null ? "fr" : Navigator.getNavigator().getLoggedOnUser().getLanguage();
			options.addAll(CollectionUtils.cast(
				StorageListHelper.getStorageListValues(null, (User) context.getUser(), ((List) list).getstorageList(), language, false), 
				Option.class));
		
		} else if (list.getType() == 800) {
	
			IWorkflowModule workflowModule = null;
			try {
				// The catalog list is fetched again by name under the sysadmin context, and the
				// module is released in finally even if that fetch throws.
				workflowModule = Modules.getWorkflowModule();

				// Get option list
				options.addAll(((List) workflowModule.getList(workflowModule.getSysadminContext(), catalog, list.getName())).getOptions());					
			
			} finally {
				Modules.releaseModule(workflowModule);
			}
		}
	
		return options;
	}

}

/*
 * Looks up a view for a resource definition through the workflow module's sysadmin context. It
 * falls back to the view named DEFAULT when the requested name is empty or yields no view.
 */
package com.wellavan.composer.utils;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;

public class ViewUtils {
	  
		private static final Logger LOG = Logger.getLogger(ViewUtils.class);
		
		
		/**
		 * return a view by a name, otherwise return DEFAULT view if the view is not found by name
		 */
		public static IView getViewByName(IWorkflowModule workflowModule, IResourceDefinition resourceDefinition, String viewName) throws ModuleException {
			IView view = null;
			// Only storage resource definitions are looked up. Any other definition, or null,
			// returns null without calling the module.
			if(resourceDefinition instanceof IStorageResourceDefinition) {
				if(StringUtils.isNotEmpty(viewName)) {
					view = workflowModule.getView(workflowModule.getSysadminContext(), resourceDefinition, viewName);
				}
				// This also covers an empty viewName, because the named lookup above is skipped
				// and view is still null here.
				if(null == view) {
					view = workflowModule.getView(workflowModule.getSysadminContext(), resourceDefinition, "DEFAULT");
				}
			}
			return view;
		}

}

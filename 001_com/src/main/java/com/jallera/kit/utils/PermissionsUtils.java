/*
 * Opens the permissions form of a document: in a lightbox when the UI runs inside EasySite, and as
 * a full navigation otherwise.
 */
package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.jallera.sdk.commons.utils.EasysiteUtils;

public class PermissionsUtils {
	
	private static final Logger LOG = Logger.getLogger(PermissionsUtils.class);
	
	/**
	 * Navigates to the permissions form of a document.
	 *
	 * @param workflowInstance the document whose permissions are shown
	 */
	public static void showDocumentPermissions(IWorkflowInstance workflowInstance) {
	      // A null instance, or one without an id, does nothing, because the form is addressed by
	      // that id.
	      if (workflowInstance != null && workflowInstance.getId() != null) {
	               NavigateContext navigateContext = new NavigateContext();
	               navigateContext.setClassName("showPermissions");
	               navigateContext.setMethodName("form");
	               navigateContext.setObjectName(workflowInstance.getId().toString());
	               
	               // Inside EasySite the form goes to the lightbox part of the current navigation
	               // instead of replacing the root page.
	               if (EasysiteUtils.isIncludedInEasySite(Navigator.getNavigator().getRootNavigator())) {
	            	   navigateContext.setPartName("lightbox");
	            	   Navigator.getNavigator().getCurrentNavigation().navigate(navigateContext);
	            
	                } else {
	                	Navigator.getNavigator().navigate(navigateContext);
	                }
	      }
    }
}

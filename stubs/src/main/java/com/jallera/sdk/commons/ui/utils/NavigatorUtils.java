/* Replacement for the maker's SDK library, which is not available here: helpers of the navigation: the document on show. */
package com.jallera.sdk.commons.ui.utils;

import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

public class NavigatorUtils {

	/** The workflow instance of the document screen on show, or null when the screen shows none. */
	public static IWorkflowInstance getCurrentWorkflowInstance(IWorkflowModule workflowModule) {
		Navigator current = Navigator.getNavigator().getCurrentNavigation();
		return current instanceof CtlAbstractDocument && ((CtlAbstractDocument) current).getDocument() != null ? ((CtlAbstractDocument) current).getDocument().getWorkflowInstance() : null;
	}
}

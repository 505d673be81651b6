/* Stand-in for the host platform, which is not available here: base of the extensions of a process document's screen. */
package com.galtefen.vdoc.sdk.document.extensions;

import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;

public abstract class BaseDocumentExtension extends BaseResourceExtension {

	public IWorkflowInstance getWorkflowInstance() {
		return getDocument().getWorkflowInstance();
	}

	public boolean onBeforeSubmit(IAction action) {
		return true;
	}

	public boolean onAfterSubmit(IAction action) {
		return true;
	}
}

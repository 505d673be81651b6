/* Stand-in for the host platform, which is not available here: base of the extensions of a site component's editor: the document of the component's fields, with hooks on load and save. */
package com.galtefen.vdoc.sdk.document.extensions;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.ui.core.document.CoreDocument;

public class BaseEditorExtension {

	private CoreDocument document;

	/** The host opens the editor on the document of the component's fields. */
	public void open(CoreDocument document) {
		this.document = document;
	}

	public CoreDocument getDocument() {
		return document;
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public boolean onAfterLoad() {
		return true;
	}

	public boolean onBeforeSave() {
		return true;
	}
}

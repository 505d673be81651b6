/* Stand-in for the host platform, which is not available here: base of the extensions of the form designer's editor of a component: the document of the component's parameters, in the form being designed. */
package com.galtefen.vdoc.sdk.document.extensions.forms;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.ui.core.document.CoreDocument;

public class BaseEditorExtension {

	private CoreDocument document;
	private Form parentForm;

	/** The host opens the editor on the document of the component's parameters, in the form being designed. */
	public void open(CoreDocument document, Form parentForm) {
		this.document = document;
		this.parentForm = parentForm;
	}

	public CoreDocument getDocument() {
		return document;
	}

	/** The form the component stands on. */
	public Form getParentForm() {
		return parentForm;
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

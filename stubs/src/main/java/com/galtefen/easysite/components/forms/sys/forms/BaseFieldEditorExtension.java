/* Stand-in for the host platform, which is not available here: the form designer's editor of a component of a form: a document holding a field for each of the component's parameters, with hooks on load, check and save. */
package com.galtefen.easysite.components.forms.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.workflow.domain.Workflow;

public class BaseFieldEditorExtension {

	private CoreDocument document;
	private Workflow workflow;

	/** The host opens the editor on the document of the component's parameters, in the form of that workflow. */
	public void open(CoreDocument document, Workflow workflow) {
		this.document = document;
		this.workflow = workflow;
	}

	public CoreDocument getDocument() {
		return document;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	private com.galtefen.vdp.ui.framework.widgets.CtlSection page;

	/** The editor's page (properties): a line for each parameter, named after it, showing its input. */
	public com.galtefen.vdp.ui.framework.widgets.CtlSection getPage() {
		if (page == null) {
			page = new com.galtefen.vdp.ui.framework.widgets.CtlSection("properties");
			for (com.galtefen.vdp.ui.framework.document.AbstractField field : document.getFields()) {
				page.addEntry(field.getName(), null, field.getDefaultWidget());
			}
		}
		return page;
	}

	/** The form the component stands on: the form of the workflow's definition, or null. */
	public com.galtefen.vdp.form.domain.Form getParentForm() {
		return workflow == null ? null : workflow.getResourceDefinition().getForm();
	}

	public com.galtefen.vdoc.sdk.modules.IWorkflowModule getWorkflowModule() {
		return com.galtefen.vdoc.sdk.Modules.getWorkflowModule();
	}

	public Navigator getNavigator() {
		return Navigator.getNavigator();
	}

	public boolean onAfterLoad() {
		return true;
	}

	/** Checks the parameters of the section before they are saved; false refuses them. */
	public boolean validate(boolean checkMandatory, ISection section) {
		return true;
	}

	public boolean onBeforeSave() {
		return true;
	}
}

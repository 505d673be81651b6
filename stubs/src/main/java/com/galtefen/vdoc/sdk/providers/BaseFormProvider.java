/* Stand-in for the host platform, which is not available here: base of the kit's form providers: what the host hands (the navigation's parameters, the document, the form) and the form's bar of buttons. */
package com.galtefen.vdoc.sdk.providers;

import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.base.ScreenController;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;

public class BaseFormProvider {

	protected final INavigateContext context;
	protected final AbstractDocument document;
	protected final CtlAbstractForm abstractForm;
	private final ScreenController resourceController;

	public BaseFormProvider(INavigateContext context, AbstractDocument document, CtlAbstractForm abstractForm) {
		this.context = context;
		this.document = document;
		this.abstractForm = abstractForm;
		this.resourceController = new ScreenController(abstractForm.getName());
		abstractForm.getButtonsContainer().add(resourceController.getButtonContainer(1));
	}

	/** The form is open: its sections are there. */
	public void readyState() {
	}

	/** The form's screen: its bar of buttons (save, save and close, close) and its alerts. */
	public IResourceController getResourceController() {
		return resourceController;
	}

	public CtlAbstractForm getForm() {
		return abstractForm;
	}

	public AbstractDocument getDocument() {
		return document;
	}
}

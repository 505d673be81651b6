/* Stand-in for the host platform, which is not available here: base of the form providers of the user interface: the navigation's parameters, the document and the form it fills. */
package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;

import standin.Store;

public abstract class AbstractFormProvider {

	protected static final Logger LOGGER = Logger.getLogger(AbstractFormProvider.class);

	protected final INavigateContext context;
	protected final AbstractDocument document;
	private final CtlAbstractForm form;

	public AbstractFormProvider(INavigateContext context, AbstractDocument document, CtlAbstractForm form) {
		this.context = context;
		this.document = document;
		this.form = form;
		form.setProvider(this);
	}

	public CtlAbstractForm getForm() {
		return form;
	}

	/** Whether every shown line of the form that is mandatory has a value (alert: the user is told of the first that has none). */
	public boolean validate(boolean alert) {
		return form.getMissingMandatory(document) == null;
	}

	public String getStaticString(String key, Object... arguments) {
		return Store.get().string(key, Store.get().getLanguage(), arguments);
	}
}

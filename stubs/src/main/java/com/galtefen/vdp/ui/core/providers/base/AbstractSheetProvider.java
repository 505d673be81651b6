/* Stand-in for the host platform, which is not available here: base of the sheet providers: what the host hands (the navigation's parameters, the document of the sheet's fields, the sheet) and the host's default for each hook. */
package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;

import standin.Store;

public abstract class AbstractSheetProvider {

	protected final INavigateContext context;
	protected final AbstractDocument document;
	protected final CtlAbstractSheet abstractSheet;

	public AbstractSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		this.context = context;
		this.document = document;
		this.abstractSheet = abstractSheet;
	}

	/** The element of that class the sheet opens on: the navigation's object is its id. */
	protected <T extends BaseDomain> T object(Class<T> type) {
		String id = context.getObjectName();
		return Store.get().first(type, element -> String.valueOf(element.getId()).equals(id));
	}

	public CtlAbstractSheet getSheet() {
		return abstractSheet;
	}

	public AbstractDocument getDocument() {
		return document;
	}

	/** The sheet is open: its pages are there. */
	public void readyState() {
	}

	/** A page shows and the provider fills it. */
	public void activate(ISection section) {
	}

	/** Checks the sheet before a save; false keeps it open. */
	public boolean validate(boolean checkMandatory) {
		return true;
	}

	/** Saves what the sheet's fields hold; false when it could not. */
	public boolean save() {
		return true;
	}

	public CtlAbstractSheet getNavigator() {
		return abstractSheet;
	}

	public RootNavigator getRootNavigator() {
		return abstractSheet.getRootNavigator();
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public IPortalModule getPortalModule() {
		return Modules.getPortalModule();
	}

	public String getLanguage() {
		return getLoggedOnContext().getLanguage();
	}

	public IContext getLoggedOnContext() {
		return getWorkflowModule().getLoggedOnUserContext();
	}

	public String getStaticString(String key, Object... arguments) {
		return getPortalModule().getStaticString(key, arguments);
	}
}

/* Stand-in for the host platform, which is not available here: base of the wizard providers: what the host hands (the navigation's parameters, the document, the wizard) and the host's default for each hook. */
package com.galtefen.vdoc.sdk.providers;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.composites.CtlWizardPage;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;

import java.util.List;

public class BaseWizardProvider {

	protected static final Logger LOGGER = Logger.getLogger(BaseWizardProvider.class);

	protected final INavigateContext context;
	protected final AbstractDocument document;
	protected final CtlAbstractWizard abstractWizard;

	public BaseWizardProvider(INavigateContext context, AbstractDocument document, CtlAbstractWizard abstractWizard) {
		this.context = context;
		this.document = document;
		this.abstractWizard = abstractWizard;
	}

	/** Called before the first page shows; false closes the wizard. */
	public boolean prepareData() {
		return true;
	}

	/** The page the wizard opens on: its first page. */
	public ISection getFirst(ISection key) {
		List<CtlWizardPage> pages = abstractWizard.getPages();
		return pages.isEmpty() ? null : pages.get(0);
	}

	/** The page after that one in the wizard's order, or null after the last. */
	public ISection getNext(ISection key) {
		List<CtlWizardPage> pages = abstractWizard.getPages();
		int index = pages.indexOf(key);
		return index + 1 < pages.size() ? pages.get(index + 1) : null;
	}

	/** The page before that one in the wizard's order, or null before the first. */
	public ISection getPrevious(ISection key) {
		List<CtlWizardPage> pages = abstractWizard.getPages();
		int index = pages.indexOf(key);
		return index > 0 ? pages.get(index - 1) : null;
	}

	/** Checks the page on show before Next leaves it; false keeps it on show. */
	public boolean validate(boolean checkMandatory, ISection key) {
		return true;
	}

	/** The document of the wizard's fields. */
	public AbstractDocument getDocument() {
		return document;
	}

	/** The wizard's screen as a resource's screen: its alerts. */
	public com.galtefen.vdoc.sdk.interfaces.IResourceController getResourceController() {
		return new com.galtefen.vdp.ui.core.providers.base.ScreenController(abstractWizard.getName());
	}

	/** Fills the page that shows. */
	public void activate(ISection key) {
	}

	/** Terminate was clicked: true closes the wizard. */
	public boolean terminate() {
		return true;
	}

	/** Cancel was clicked: true closes the wizard. */
	public boolean cancel() {
		return true;
	}

	/** The page on show. */
	public ISection getCurrentSection() {
		return abstractWizard.getCurrentSection();
	}

	/** The wizard's screen. */
	public CtlAbstractNavigation getNavigator() {
		return abstractWizard;
	}

	public RootNavigator getRootNavigator() {
		return Navigator.getNavigator().getRootNavigator();
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public IPortalModule getPortalModule() {
		return Modules.getPortalModule();
	}

	/** The context of the logged-on user. */
	public IContext getLoggedOnContext() {
		return getWorkflowModule().getLoggedOnUserContext();
	}

	/** The language of the logged-on user. */
	public String getLanguage() {
		return getLoggedOnContext().getLanguage();
	}

	/** The static string of the key in the user's language, its {0}, {1}, ... filled. */
	public String getStaticString(String key, Object... arguments) {
		return getPortalModule().getStaticString(key, arguments);
	}
}

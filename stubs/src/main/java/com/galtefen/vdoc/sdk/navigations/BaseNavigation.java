/* Stand-in for the host platform, which is not available here: base of the kit's navigation pages: a screen opened with the navigation's parameters, that writes itself (render) from controls and templates. */
package com.galtefen.vdoc.sdk.navigations;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.template.TemplateFactory;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;

import org.w3c.dom.Element;

public abstract class BaseNavigation extends CtlAbstractNavigation {

	protected final INavigateContext context;
	private boolean closed;

	public BaseNavigation(INavigateContext context) {
		this.context = context;
	}

	public INavigateContext getNavigateContext() {
		return context;
	}

	/** The navigation that opened the page (its screen, class and method, and parameters). */
	public com.galtefen.vdp.ui.framework.foundation.NavigateContext getContext() {
		if (context instanceof com.galtefen.vdp.ui.framework.foundation.NavigateContext) {
			return (com.galtefen.vdp.ui.framework.foundation.NavigateContext) context;
		}
		com.galtefen.vdp.ui.framework.foundation.NavigateContext navigation = new com.galtefen.vdp.ui.framework.foundation.NavigateContext();
		navigation.setParameters(context.getParameterMap());
		return navigation;
	}


	/** Prepares the page from the element that declares it. */
	public void init(Element element) {
	}

	/** Writes the page. */
	public abstract IWritable render() throws RenderException;

	/** A writer of the page's template of that name, read from the portal's templates folder (custom/templates below the storage folder). */
	public TemplateWriter getTemplateWriter(String name) throws RenderException {
		return new TemplateWriter(TemplateFactory.create(Constants.DEFAULT_STORAGE + "/custom/templates/" + name));
	}

	/** Closes the page on the client (its lightbox or window). */
	public void closeClient() {
		closed = true;
		Navigator.getNavigator().getRootNavigator().getMessages().add("closed " + getClass().getSimpleName());
	}

	public boolean isClosed() {
		return closed;
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public IPortalModule getPortalModule() {
		return Modules.getPortalModule();
	}

	public IContext getLoggedOnContext() {
		return getWorkflowModule().getLoggedOnUserContext();
	}

	public String getStaticString(String key, Object... arguments) {
		return getPortalModule().getStaticString(key, arguments);
	}


}

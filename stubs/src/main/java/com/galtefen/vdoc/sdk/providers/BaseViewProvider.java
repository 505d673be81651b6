/* Stand-in for the host platform, which is not available here: base of the kit's view providers: the host's view provider with the modules at hand. */
package com.galtefen.vdoc.sdk.providers;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;

public abstract class BaseViewProvider extends AbstractViewProvider {

	public BaseViewProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public IDirectoryModule getDirectoryModule() {
		return Modules.getDirectoryModule();
	}

	public IPortalModule getPortalModule() {
		return Modules.getPortalModule();
	}

	/** The language of the logged-on user. */
	public String getLanguage() {
		return getLoggedOnContext().getLanguage();
	}

	/** The context of the logged-on user. */
	public IContext getLoggedOnContext() {
		return getWorkflowModule().getLoggedOnUserContext();
	}
}

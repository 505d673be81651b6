/* Stand-in for the host platform, which is not available here: the user interface's navigation: the screen on show. */
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

public class Navigator {

	private static final Navigator ROOT = new Navigator();

	private Navigator currentNavigation;

	public static Navigator getNavigator() {
		return ROOT;
	}

	/** The request the navigation answers; its base URL is the portal's address (property baseUrl). */
	public IExecutionContext getExecutionContext() {
		return () -> () -> Modules.getPortalModule().getConfiguration().getStringProperty("baseUrl", "http://localhost/");
	}

	public Navigator getCurrentNavigation() {
		return currentNavigation;
	}

	public void setCurrentNavigation(Navigator currentNavigation) {
		this.currentNavigation = currentNavigation;
	}
}

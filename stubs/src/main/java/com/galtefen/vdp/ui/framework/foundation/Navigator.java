/* Stand-in for the host platform, which is not available here: the user interface's navigation: the screen on show, where it navigates to and the errors it shows. */
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import standin.Request;

public class Navigator {

	private static final RootNavigator ROOT = new RootNavigator();

	private Navigator currentNavigation;

	public static Navigator getNavigator() {
		return ROOT;
	}

	public RootNavigator getRootNavigator() {
		return ROOT;
	}

	/** The request the navigation answers, with the launcher's request parameters; its base URL is the portal's address (property baseUrl). */
	public IExecutionContext getExecutionContext() {
		return Request.current();
	}

	public Navigator getCurrentNavigation() {
		return currentNavigation;
	}

	public void setCurrentNavigation(Navigator currentNavigation) {
		this.currentNavigation = currentNavigation;
	}

	/** Opens the screen the context names; the root navigator records it and opens the screens the stand-in has. */
	public void navigate(NavigateContext context) {
		ROOT.opened(context);
	}

	public void forward(NavigateContext context) {
		ROOT.opened(context);
	}

	/** Shows the error to the user. */
	public void processErrors(Exception error, boolean log) {
		ROOT.getMessages().add("error: " + error.getMessage());
	}
}

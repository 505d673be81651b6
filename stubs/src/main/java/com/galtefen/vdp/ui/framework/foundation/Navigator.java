/* Stand-in for the host platform, which is not available here: the user interface's navigation: the screen on show. */
package com.galtefen.vdp.ui.framework.foundation;

public class Navigator {

	private static final Navigator ROOT = new Navigator();

	private Navigator currentNavigation;

	public static Navigator getNavigator() {
		return ROOT;
	}

	public Navigator getCurrentNavigation() {
		return currentNavigation;
	}

	public void setCurrentNavigation(Navigator currentNavigation) {
		this.currentNavigation = currentNavigation;
	}
}

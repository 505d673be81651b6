/* Stand-in for the host platform, which is not available here: the user interface's controller, which keeps the navigator of each session. */
package com.galtefen.vdp.ui.framework.foundation;

import javax.servlet.http.HttpSession;

public class Controller {

	/** The session's attribute holding its navigator. */
	public static final String NAVIGATOR = "com.galtefen.vdp.ui.Navigator";

	/** The session shows its pages through that navigator. */
	public static void setNavigator(HttpSession session, Navigator navigator) {
		session.setAttribute(NAVIGATOR, navigator);
	}
}

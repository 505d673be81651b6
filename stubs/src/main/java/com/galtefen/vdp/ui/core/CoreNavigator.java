/* Stand-in for the host platform, which is not available here: the portal's navigator of a user's session: whether the session is kept while the user changes. */
package com.galtefen.vdp.ui.core;

import com.galtefen.vdp.ui.framework.foundation.Navigator;

public class CoreNavigator extends Navigator {

	private boolean sessionPersistent;

	/** True: the session stays open while the user signed in changes. */
	public void setSessionPersistent(boolean sessionPersistent) {
		this.sessionPersistent = sessionPersistent;
	}

	public boolean isSessionPersistent() {
		return sessionPersistent;
	}

	@Override
	public String toString() {
		return "navigator" + (sessionPersistent ? " (session kept)" : "");
	}
}

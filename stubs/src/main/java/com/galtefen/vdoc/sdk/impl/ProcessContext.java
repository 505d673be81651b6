/* Stand-in for the host platform, which is not available here: the user and language a call runs for. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;

public class ProcessContext extends com.galtefen.vdoc.security.classes.SecurityContext implements IContext {

	private final IUser user;
	private final String language;

	public ProcessContext(IUser user, String language) {
		this.user = user;
		this.language = language;
	}

	@Override
	public IUser getUser() {
		return user;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public String toString() {
		return "context of " + user;
	}
}

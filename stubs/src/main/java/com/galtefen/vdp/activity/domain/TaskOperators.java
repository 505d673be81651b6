/* Stand-in for the host platform, which is not available here: an operator of a task instance. */
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdoc.sdk.interfaces.IUser;

public class TaskOperators {

	private final IUser user;

	public TaskOperators(IUser user) {
		this.user = user;
	}

	public IUser getUser() {
		return user;
	}

	/** The operator's full name. */
	@Override
	public String toString() {
		return user.getFullName();
	}
}

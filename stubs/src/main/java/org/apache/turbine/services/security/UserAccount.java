/* Stand-in for Apache Turbine (no served jar holds it), which is not available here: the account of the user a request of the portal is signed in as. */
package org.apache.turbine.services.security;

import com.galtefen.vdoc.sdk.interfaces.IUser;

public class UserAccount {

	private final IUser user;

	public UserAccount(IUser user) {
		this.user = user;
	}

	/** The directory's user of the account. */
	public IUser getUser() {
		return user;
	}
}

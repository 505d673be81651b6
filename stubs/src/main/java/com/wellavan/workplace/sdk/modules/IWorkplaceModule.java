/* Stand-in for the workplace SDK, which is not available here: the workplace module. */
package com.wellavan.workplace.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IUser;

public interface IWorkplaceModule extends AutoCloseable {

	/** The address with a single sign-on token of that user added, for the workplace to sign the user in. */
	String addSSO(IUser user, String url);

	@Override
	void close();
}

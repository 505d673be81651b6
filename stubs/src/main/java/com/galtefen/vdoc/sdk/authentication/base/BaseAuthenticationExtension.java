/* Stand-in for the host platform, which is not available here: base of the authentication extensions: what the portal's sign-in hands them (the JAAS callback handler, the request, the account signed in) and the hooks' defaults. */
package com.galtefen.vdoc.sdk.authentication.base;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;

import org.apache.turbine.services.security.UserAccount;
import org.apache.turbine.util.RunData;

public class BaseAuthenticationExtension {

	private CallbackHandler callbackHandler;
	private RunData data;
	private UserAccount userAccount;
	private String redirectUri;

	/** The sign-in (or sign-out) starts: its callback handler, request and the account signed in, or null. */
	public void init(CallbackHandler callbackHandler, RunData data, UserAccount userAccount) {
		this.callbackHandler = callbackHandler;
		this.data = data;
		this.userAccount = userAccount;
	}

	/** Before the portal's own authentication: true lets it go on. */
	public boolean onBeforeAuthenticate() {
		return true;
	}

	/** The user signs out: nothing more by default. */
	public void onDisconnect() {
	}

	/** The login typed in, as the callback handler gives it (a JAAS name callback), or null. */
	public String getLoginEntered() throws Exception {
		if (callbackHandler == null) {
			return null;
		}
		NameCallback name = new NameCallback("login");
		callbackHandler.handle(new Callback[] { name });
		return name.getName();
	}

	/** The request of the sign-in. */
	public IExecutionContext.IRequest getRequest() {
		return standin.Request.current().getRequest();
	}

	/** Sends the browser to that address instead of the portal's own authentication. */
	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	/** The user the request is signed in as: the account's, else the session's, else the anonymous user. */
	public IUser getAuthenticatedUser() {
		if (userAccount != null && userAccount.getUser() != null) {
			return userAccount.getUser();
		}
		IUser user = (IUser) standin.Request.session().get("com.galtefen.vdp.User");
		return user != null ? user : Modules.getDirectoryModule().getAnonymous();
	}

	public RunData getRunData() {
		return data;
	}
}

/* Stand-in for the host platform, which is not available here: the security subject of a user. */
package com.galtefen.vdocportal.security;

import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;

public class JaasSecurityHandler {

	public static Subject getSubject(IUser user) {
		Principal principal = user::getLogin;
		return new Subject(true, Set.of(principal), Set.of(), Set.of());
	}

	/** Signs the request's user out: the session forgets the user. */
	public static void doLogout(javax.servlet.http.HttpServletRequest request, org.apache.turbine.util.RunData data) {
		request.getSession().removeAttribute("com.galtefen.vdp.User");
	}

	/** Signs the request in with no credentials: the account of the portal's anonymous user. */
	public static org.apache.turbine.services.security.UserAccount doTurbineLogin(org.apache.turbine.util.RunData data) {
		return new org.apache.turbine.services.security.UserAccount(com.galtefen.vdoc.sdk.Modules.getDirectoryModule().getAnonymous());
	}
}

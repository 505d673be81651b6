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
}

/* Stand-in for the host platform, which is not available here: the security controller of a secured element (a workflow instance): its permissions. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface ISecurityController {

	/** Removes every permission on the element. */
	void removePermissions();

	/** Grants the levels to a user, group, profile or organization. */
	void addPermission(IProtocolSupport who, int levels);

	/**
	 * The general form: the type of permission, its levels, the scope filters (of an
	 * organization), who, and two more values that the stand-in keeps as given.
	 */
	void addPermission(int type, int levels, int scopeFilters, IProtocolSupport who, int option, Object argument);
}

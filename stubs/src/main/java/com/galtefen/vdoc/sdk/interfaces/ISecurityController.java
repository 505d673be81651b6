/* Stand-in for the host platform, which is not available here: the security controller of a secured element (a workflow instance): its permissions. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface ISecurityController {

	/** True when the user, or a group the user is a member of, was granted one of the levels by a permission of that type. */
	boolean checkPermission(IUser user, int type, int[] levels);

	/** Removes every permission on the element. */
	void removePermissions();

	/**
	 * Whether the user may do the action (the second item, "read" or "write") on elements of the
	 * class (the first item) under the secured element.
	 */
	boolean checkPermission(IUser user, Object[] classAndAction);

	/** Whether the user may do the action ("read" or "write") on the secured element itself. */
	default boolean checkPermission(IUser user, String action) {
		return checkPermission(user, new Object[] { null, action });
	}

	/** Grants the levels to a user, group, profile or organization. */
	void addPermission(IProtocolSupport who, int levels);

	/**
	 * The general form: the type of permission, its levels, the scope filters (of an
	 * organization), who, and two more values that the stand-in keeps as given.
	 */
	void addPermission(int type, int levels, int scopeFilters, IProtocolSupport who, int option, Object argument);
}

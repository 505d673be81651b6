/* Stand-in for the host platform, which is not available here: base of the directory elements: tells whether a user belongs to it. */
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;

public abstract class DirectoryObject extends BaseDomain {

	/** The table of the users' extended attributes, in the directory's catalog sys_Directory. */
	public static final String EXTENDED_ATTRIBUTES_TABLE_USER = "sys_UserExtendedAttributes";

	protected DirectoryObject(String kind, String name) {
		super(kind, name);
	}

	/** True when the user belongs to this element directly, or through nested elements when recursive. */
	public abstract boolean includes(User user, boolean recursive);
}

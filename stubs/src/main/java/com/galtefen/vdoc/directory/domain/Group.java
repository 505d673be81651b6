/* Stand-in for the host platform, which is not available here: a group of the directory, in an organization. */
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.sdk.interfaces.IGroup;

public class Group extends DirectoryObject implements IGroup {

	private final Organization organization;
	private final Members members = new Members();

	public Group(String name, Organization organization) {
		super("group", name);
		this.organization = organization;
	}

	public Organization getOrganization() {
		return organization;
	}

	public Members members() {
		return members;
	}

	@Override
	public boolean includes(User user, boolean recursive) {
		return members.include(user, recursive);
	}
}

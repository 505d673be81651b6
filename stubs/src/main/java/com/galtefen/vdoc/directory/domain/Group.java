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

	@Override
	public java.util.Collection<com.galtefen.vdoc.sdk.interfaces.IUser> getMembers() {
		return members.users(false);
	}

	@Override
	public java.util.Collection<com.galtefen.vdoc.sdk.interfaces.IUser> getAllMembers() {
		return members.users(true);
	}

	@Override
	public void addMember(com.galtefen.vdoc.sdk.interfaces.IUser user) {
		members.add((User) user);
		unsaved("members", members.getMembers());
	}

	@Override
	public void removeMember(com.galtefen.vdoc.sdk.interfaces.IUser user) {
		members.remove((User) user);
		unsaved("members", members.getMembers());
	}

	/** The groups under this one, at any depth, each once. */
	public java.util.Collection<Group> getAllChildren() {
		java.util.Set<Group> children = new java.util.LinkedHashSet<>();
		for (DirectoryObject member : members.getMembers()) {
			if (member instanceof Group && children.add((Group) member)) {
				children.addAll(((Group) member).getAllChildren());
			}
		}
		return children;
	}
}

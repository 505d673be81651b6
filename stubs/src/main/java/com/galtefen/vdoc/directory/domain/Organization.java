/* Stand-in for the host platform, which is not available here: an organization of the directory, in a tree of organizations. */
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.sdk.interfaces.IOrganization;

public class Organization extends DirectoryObject implements IOrganization {

	private final Organization parent;

	public Organization(String name, Organization parent) {
		super("organization", name);
		this.parent = parent;
	}

	public Organization getParent() {
		return parent;
	}

	/** The labels from the root organization to this one, joined by "/". */
	public String getPathLabel() {
		return (parent == null ? "" : parent.getPathLabel() + "/") + getLabel();
	}

	@Override
	public boolean includes(User user, boolean recursive) {
		for (Organization organization = user.getOrganization(); organization != null; organization = recursive ? organization.parent : null) {
			if (organization == this) {
				return true;
			}
		}
		return false;
	}

	@Override
	public java.util.Collection<com.galtefen.vdoc.sdk.interfaces.IUser> getMembers() {
		return new java.util.ArrayList<>(standin.Store.get().all(User.class, user -> user.getOrganization() == this));
	}

	@Override
	public void addMembers(java.util.Collection<com.galtefen.vdoc.sdk.interfaces.IUser> users) {
		for (com.galtefen.vdoc.sdk.interfaces.IUser user : users) {
			User member = (User) user;
			Organization old = member.getOrganization();
			member.setOrganization(this);
			standin.Store.get().changed(() -> member.setOrganization(old));
			unsaved("members", getMembers());
		}
	}

	@Override
	public java.util.Collection<Organization> getOrganizations() {
		return standin.Store.get().all(Organization.class, organization -> organization.getParent() == this);
	}
}

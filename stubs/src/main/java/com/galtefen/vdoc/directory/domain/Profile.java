/* Stand-in for the host platform, which is not available here: a profile: a named list of members, kept by the system, a project, a
 * catalog, a process or a workflow (its owner). */
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IProfile;

public class Profile extends DirectoryObject implements IProfile {

	private final Object owner;
	private final Members members = new Members();

	public Profile(String name, Object owner) {
		super("profile", name);
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	@Override
	public void addGroup(IGroup group) {
		members.add((DirectoryObject) group);
		unsaved("members", members.getMembers());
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
		return members().users(true);
	}
}

/* Stand-in for the host platform, which is not available here: the members of a group, profile or role: users and other directory elements. */
package com.galtefen.vdoc.directory.domain;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

public class Members {

	private final List<DirectoryObject> members = new ArrayList<>();

	public List<DirectoryObject> getMembers() {
		return members;
	}

	/** Adds the member unless it is one already. */
	public void add(DirectoryObject member) {
		if (members.contains(member)) {
			return;
		}
		members.add(member);
		Store.get().changed(() -> members.remove(member));
	}

	/** The user itself is a member, or, when recursive, an element among the members holds it. */
	public boolean include(User user, boolean recursive) {
		for (DirectoryObject member : members) {
			if (member == user || recursive && member != null && member.includes(user, true)) {
				return true;
			}
		}
		return false;
	}

	/** The users among the members; when recursive, also the users of the groups, organizations and profiles among them; each once. */
	public java.util.List<com.galtefen.vdoc.sdk.interfaces.IUser> users(boolean recursive) {
		java.util.Set<com.galtefen.vdoc.sdk.interfaces.IUser> users = new java.util.LinkedHashSet<>();
		for (DirectoryObject member : members) {
			if (member instanceof User) {
				users.add((User) member);
			}
			else if (recursive && member instanceof Group) {
				users.addAll(((Group) member).members().users(true));
			}
			else if (recursive && member instanceof Organization) {
				users.addAll(((Organization) member).getMembers());
			}
		}
		return new java.util.ArrayList<>(users);
	}

	/** Removes the member. */
	public void remove(DirectoryObject member) {
		int index = members.indexOf(member);
		if (index >= 0) {
			members.remove(index);
			Store.get().changed(() -> members.add(index, member));
		}
	}
}

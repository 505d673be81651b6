/* Stand-in for the host platform, which is not available here: a user of the directory. */
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IUser;

public class User extends DirectoryObject implements IUser {

	private Organization organization;
	private Localization localization;

	public User(String login) {
		super("user", login);
	}

	@Override
	public String getLogin() {
		return getName();
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Localization getLocalization() {
		return localization;
	}

	public void setLocalization(Localization localization) {
		this.localization = localization;
	}

	@Override
	public boolean includes(User user, boolean recursive) {
		return user == this;
	}

	@Override
	public boolean isMemberOf(IGroup group, boolean recursive) {
		return ((DirectoryObject) group).includes(this, recursive);
	}

	@Override
	public boolean isMemberOf(IOrganization organization, boolean recursive) {
		return ((DirectoryObject) organization).includes(this, recursive);
	}

	@Override
	public boolean isMemberOf(ILocalization localization, boolean recursive) {
		return ((DirectoryObject) localization).includes(this, recursive);
	}

	@Override
	public boolean isMemberOf(IProfile profile, boolean recursive) {
		return ((DirectoryObject) profile).includes(this, recursive);
	}
}

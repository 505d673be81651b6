/* Stand-in for the host platform, which is not available here: the directory module. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;

import java.util.Collection;

public class ProcessDirectoryModule extends ProcessModule implements IDirectoryModule {

	/** The anonymous user: the directory's user of login anonymous, made the first time it is asked for. */
	@Override
	public IUser getAnonymous() {
		IUser anonymous = getUserByLogin("anonymous");
		return anonymous != null ? anonymous : standin.Store.get().add(new com.galtefen.vdoc.directory.domain.User("anonymous"));
	}

	@Override
	public Collection<User> getUsers(IContext context) {
		return store().all(User.class);
	}

	/** A new user, stored when it is saved; the stand-in keeps no password. */
	@Override
	public IUser createUser(IContext context, String login, String password, IOrganization organization) {
		User user = new User(login);
		user.setOrganization((Organization) organization);
		return user;
	}

	@Override
	public IGroup getGroup(IContext context, IOrganization organization, String name) {
		return store().first(Group.class, group -> group.getOrganization() == organization && group.getName().equals(name));
	}

	/** A new group, stored when it is saved. */
	@Override
	public IGroup createGroup(IContext context, IOrganization organization, String name, String label) {
		Group group = new Group(name, (Organization) organization);
		group.setLabel(label);
		return group;
	}

	@Override
	public IOrganization getOrganization(IContext context, String name) {
		return store().find(Organization.class, name);
	}

	/** The organization whose path of labels from the root, joined by "/", is the one given. */
	@Override
	public IOrganization getOrganizationByPathLabel(IContext context, String pathLabel) {
		return store().first(Organization.class, organization -> organization.getPathLabel().equals(pathLabel));
	}

	@Override
	public ILocalization getLocalization(IContext context, String name) {
		return store().find(Localization.class, name);
	}

	@Override
	public IProfile getSystemProfile(IContext context, String name) {
		return store().first(Profile.class, profile -> profile.getOwner() == null && profile.getName().equals(name));
	}

	@Override
	public IUser getUser(com.galtefen.vdoc.sdk.interfaces.IStorageKey id) {
		return byId(User.class, "user", id);
	}

	@Override
	public IGroup getGroup(com.galtefen.vdoc.sdk.interfaces.IStorageKey id) {
		return byId(Group.class, "group", id);
	}

	@Override
	public IOrganization getOrganization(com.galtefen.vdoc.sdk.interfaces.IStorageKey id) {
		return byId(Organization.class, "organization", id);
	}

	@Override
	public ILocalization getLocalization(com.galtefen.vdoc.sdk.interfaces.IStorageKey id) {
		return byId(Localization.class, "localization", id);
	}

	@Override
	public Collection<Organization> getOrganizations(IContext context) {
		return store().all(Organization.class);
	}

	@Override
	public Collection<Localization> getLocalizations(IContext context) {
		return store().all(Localization.class);
	}
}

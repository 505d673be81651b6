/* Stand-in for the host platform, which is not available here: the directory module. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;

public class ProcessDirectoryModule extends ProcessModule implements IDirectoryModule {

	@Override
	public IGroup getGroup(IContext context, IOrganization organization, String name) {
		return store().first(Group.class, group -> group.getOrganization() == organization && group.getName().equals(name));
	}

	@Override
	public IOrganization getOrganization(IContext context, String name) {
		return store().find(Organization.class, name);
	}

	@Override
	public ILocalization getLocalization(IContext context, String name) {
		return store().find(Localization.class, name);
	}

	@Override
	public IProfile getSystemProfile(IContext context, String name) {
		return store().first(Profile.class, profile -> profile.getOwner() == null && profile.getName().equals(name));
	}
}

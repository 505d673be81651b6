/* Stand-in for the host platform, which is not available here: the directory: users, groups, organizations, localizations, system profiles. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.DirectoryModuleException;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.Collection;

public interface IDirectoryModule extends IModule, IBaseDirectoryModule {

	IUser getUserByLogin(String login);

	/** The anonymous user of the portal (login anonymous). */
	IUser getAnonymous();

	Collection<? extends IUser> getUsers(IContext context);

	IUser createUser(IContext context, String login, String password, IOrganization organization) throws DirectoryModuleException;

	IGroup getGroup(IContext context, IOrganization organization, String name) throws DirectoryModuleException;

	IGroup createGroup(IContext context, IOrganization organization, String name, String label) throws DirectoryModuleException;

	IOrganization getOrganization(IContext context, String name) throws DirectoryModuleException;

	IOrganization getOrganizationByPathLabel(IContext context, String pathLabel) throws DirectoryModuleException;

	ILocalization getLocalization(IContext context, String name) throws ModuleException;

	IProfile getSystemProfile(IContext context, String name) throws ModuleException;

	IUser getUser(IStorageKey id);

	IGroup getGroup(IStorageKey id) throws DirectoryModuleException;

	IOrganization getOrganization(IStorageKey id) throws DirectoryModuleException;

	ILocalization getLocalization(IStorageKey id) throws DirectoryModuleException;

	Collection<? extends IOrganization> getOrganizations(IContext context) throws DirectoryModuleException;

	Collection<? extends ILocalization> getLocalizations(IContext context) throws DirectoryModuleException;
}

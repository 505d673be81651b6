/* Stand-in for the host platform, which is not available here: an organization of the directory. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IOrganization extends IElement {

	/** The users of the organization itself. */
	java.util.Collection<IUser> getMembers();

	/** The organizations directly under this one. */
	java.util.Collection<? extends IOrganization> getOrganizations();

	IStorageKey getId();

	/** Moves the users into this organization. */
	void addMembers(java.util.Collection<IUser> users);

	void save(IContext context);
}

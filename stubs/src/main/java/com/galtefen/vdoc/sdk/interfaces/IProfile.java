/* Stand-in for the host platform, which is not available here: a profile (a named list of members). */
package com.galtefen.vdoc.sdk.interfaces;

public interface IProfile extends IElement {

	void addGroup(IGroup group);

	void save(IContext context);

	/** The users of the profile: its users and the users of its groups and organizations. */
	java.util.Collection<IUser> getMembers();
}

/* Stand-in for the host platform, which is not available here: a directory group. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IGroup extends IElement {

	void setLabel(String label);

	void setDescription(String description);

	void save(IContext context);

	/** The users among the group's members. */
	java.util.Collection<IUser> getMembers();

	/** The users of the group and of the groups among its members, each once. */
	java.util.Collection<IUser> getAllMembers();

	IStorageKey getId();

	void addMember(IUser user);

	void removeMember(IUser user);
}

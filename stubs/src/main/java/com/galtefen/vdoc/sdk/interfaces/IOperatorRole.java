/* Stand-in for the host platform, which is not available here: an operator role of a catalog. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface IOperatorRole extends IElement {

	String getDescription();

	/** The label in a language: the roles here have one label. */
	default String getLabel(String language) {
		return getLabel();
	}

	void addGroup(IGroup group);

	void addMembers(Collection<IUser> users);

	void save(IContext context);

	/** The users among the role's members. */
	Collection<IUser> getMembers();

	/** The users of the role and of the groups and organizations among its members, each once. */
	Collection<IUser> getAllMembers();
}

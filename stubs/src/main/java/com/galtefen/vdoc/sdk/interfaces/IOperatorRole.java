/* Stand-in for the host platform, which is not available here: an operator role of a catalog. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface IOperatorRole extends IElement {

	String getDescription();

	void addGroup(IGroup group);

	void addMembers(Collection<IUser> users);

	void save(IContext context);
}

/* Stand-in for the host platform, which is not available here: a profile (a named list of members). */
package com.galtefen.vdoc.sdk.interfaces;

public interface IProfile extends IElement {

	void addGroup(IGroup group);

	void save(IContext context);
}

/* Stand-in for the host platform, which is not available here: a user of the directory. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IUser extends IProtocolSupport {

	String getLogin();

	boolean isMemberOf(IGroup group, boolean recursive);

	boolean isMemberOf(IOrganization organization, boolean recursive);

	boolean isMemberOf(ILocalization localization, boolean recursive);

	boolean isMemberOf(IProfile profile, boolean recursive);
}

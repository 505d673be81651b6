/* Stand-in for the host platform, which is not available here: a localization of the directory. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ILocalization extends IElement {

	IStorageKey getId();

	/** Moves the user into this localization. */
	void addMember(IUser user);

	/** The users of the localization itself. */
	java.util.Collection<IUser> getMembers();

	/** The localizations right under this one. */
	java.util.Collection<? extends ILocalization> getLocalizations();

	void save(IContext context);
}

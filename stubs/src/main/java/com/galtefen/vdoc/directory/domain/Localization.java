/* Stand-in for the host platform, which is not available here: a localization of the directory, in a tree of localizations. */
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.sdk.interfaces.ILocalization;

public class Localization extends DirectoryObject implements ILocalization {

	private final Localization parent;

	public Localization(String name, Localization parent) {
		super("localization", name);
		this.parent = parent;
	}

	@Override
	public boolean includes(User user, boolean recursive) {
		for (Localization localization = user.getLocalization(); localization != null; localization = recursive ? localization.parent : null) {
			if (localization == this) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addMember(com.galtefen.vdoc.sdk.interfaces.IUser user) {
		User member = (User) user;
		Localization old = member.getLocalization();
		member.setLocalization(this);
		standin.Store.get().changed(() -> member.setLocalization(old));
		unsaved("members", getMembers());
	}

	@Override
	public java.util.Collection<Localization> getLocalizations() {
		return standin.Store.get().all(Localization.class, localization -> localization.parent == this);
	}

	@Override
	public java.util.Collection<com.galtefen.vdoc.sdk.interfaces.IUser> getMembers() {
		return new java.util.ArrayList<>(standin.Store.get().all(User.class, user -> user.getLocalization() == this));
	}
}

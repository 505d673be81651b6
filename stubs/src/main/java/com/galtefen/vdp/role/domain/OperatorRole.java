/* Stand-in for the host platform, which is not available here: an operator role of a catalog, with its members. */
package com.galtefen.vdp.role.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Members;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.Collection;

public class OperatorRole extends BaseDomain implements IOperatorRole {

	private final Catalog catalog;
	private final Members members = new Members();

	public OperatorRole(String name, Catalog catalog) {
		super("operatorRole", name);
		this.catalog = catalog;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	@Override
	public void addGroup(IGroup group) {
		members.add((DirectoryObject) group);
		unsaved("members", members.getMembers());
	}

	@Override
	public void addMembers(Collection<IUser> users) {
		for (IUser user : users) {
			members.add((DirectoryObject) user);
		}
		unsaved("members", members.getMembers());
	}

	public Members members() {
		return members;
	}

	@Override
	public Collection<IUser> getMembers() {
		return members.users(false);
	}

	@Override
	public Collection<IUser> getAllMembers() {
		return members.users(true);
	}
}

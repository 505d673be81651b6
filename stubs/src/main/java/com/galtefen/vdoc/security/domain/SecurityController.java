/* Stand-in for the host platform, which is not available here: the security controller of a secured element (a workflow instance): its permissions, kept in the store. */
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.util.List;

import standin.Store;

public class SecurityController implements ISecurityController {

	private final IProtocolSupport securedElement;

	public SecurityController(IProtocolSupport securedElement) {
		this.securedElement = securedElement;
	}

	/** The permissions on the element, in the order they were granted. */
	public List<Permission> getPermissions() {
		return Store.get().all(Permission.class, permission -> permission.getSecuredElement() == securedElement);
	}

	/** An element that no permission was given on is open to everyone; otherwise the user (or a group of the user) must hold one of its permissions. */
	@Override
	public boolean checkPermission(IUser user, Object[] classAndAction) {
		List<Permission> permissions = getPermissions();
		if (permissions.isEmpty()) {
			return true;
		}
		for (Permission permission : permissions) {
			Object who = Store.get().byProtocolURI(permission.getWho());
			if (who == user || who instanceof IGroup && ((IGroup) who).getAllMembers().contains(user)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean checkPermission(IUser user, int type, int[] levels) {
		for (Permission permission : getPermissions()) {
			Object who = Store.get().byProtocolURI(permission.getWho());
			boolean granted = who == user || who instanceof IGroup && ((IGroup) who).getAllMembers().contains(user);
			for (int level : levels) {
				if (granted && permission.getType() == type && (permission.getLevels() & level) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void removePermissions() {
		List<Permission> permissions = getPermissions();
		for (Permission permission : permissions) {
			Store.get().remove(permission);
		}
		Store.get().record("removed the " + permissions.size() + " permission(s) on " + securedElement);
	}

	@Override
	public void addPermission(IProtocolSupport who, int levels) {
		new Permission(securedElement, who.getProtocolURI(), levels).save();
	}

	@Override
	public void addPermission(int type, int levels, int scopeFilters, IProtocolSupport who, int option, Object argument) {
		Permission permission = new Permission(securedElement, who.getProtocolURI(), levels);
		permission.setType(type);
		permission.setScopeFilters(scopeFilters);
		permission.setOption(option);
		permission.setArgument(argument);
		permission.save();
	}
}

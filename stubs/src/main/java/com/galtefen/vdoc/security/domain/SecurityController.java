/* Stand-in for the host platform, which is not available here: the security controller of a secured element (a workflow instance): its permissions, kept in the store. */
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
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

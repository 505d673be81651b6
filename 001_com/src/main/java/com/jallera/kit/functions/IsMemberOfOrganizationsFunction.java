/*
 * Tells whether a user belongs to at least one of the given organizations. Each argument may be an
 * IOrganization or a Collection of IOrganization; other types count as no match. A validation
 * context gives true. A null user or no organizations throws IllegalArgumentException. The search
 * stops at the first match.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.Collection;

public class IsMemberOfOrganizationsFunction  extends BaseFormulaFunction {

	public boolean execute(IUser iUser, Object... organizations) {

		if (isValidationContext()) {
			return true;
		}

		CheckDirectoryFunction.checkUserValidity(iUser);

		if (organizations == null || organizations.length == 0) {

			throw new IllegalArgumentException("The 'organizations' argument should not be null or empty!");
		}

		for (Object obj : organizations) {

			// A single matching argument is enough, so later arguments are not checked.
			if (isUserInOrganization(iUser, obj)) {

				return true;
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	private boolean isUserInOrganization(IUser iUser, Object obj){

		if (obj instanceof IOrganization) {

			IOrganization groupe = (IOrganization)obj;

			if (iUser.isMemberOf(groupe, false)) {
				return true;
			}
		}
		else if (obj instanceof Collection) {

			// The unchecked cast means an element that is not an IOrganization fails with a
			// ClassCastException when the loop reaches it.
			Collection<IOrganization> list = (Collection<IOrganization>)obj;

			for (IOrganization groupe : list) {

				if (iUser.isMemberOf(groupe, false)) {
					return true;
				}
			}
		}

		return false;
	}
}

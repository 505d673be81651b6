/*
 * Tells whether a user belongs to at least one of the given groups. Each argument may be an IGroup
 * or a Collection of IGroup; other types count as no match. A validation context gives true. A
 * null user or no groups throws IllegalArgumentException. The search stops at the first match.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.Collection;

public class IsMemberOfGroupsFunction  extends BaseFormulaFunction {

	public boolean execute(IUser iUser, Object... groups) {

		if (isValidationContext()) {
			return true;
		}

		CheckDirectoryFunction.checkUserValidity(iUser);

		if (groups == null || groups.length == 0) {

			throw new IllegalArgumentException("The 'groups' argument should not be null or empty!");
		}

		for (Object obj : groups) {

			// A single matching argument is enough, so later arguments are not checked.
			if (isUserInGroup(iUser, obj)) {

				return true;
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	private boolean isUserInGroup(IUser iUser, Object obj){

		if (obj instanceof IGroup) {

			IGroup groupe = (IGroup)obj;

			if (iUser.isMemberOf(groupe, false)) {
				return true;
			}
		}
		else if (obj instanceof Collection) {

			// The unchecked cast means an element that is not an IGroup fails with a
			// ClassCastException when the loop reaches it.
			Collection<IGroup> list = (Collection<IGroup>)obj;

			for (IGroup groupe : list) {

				if (iUser.isMemberOf(groupe, false)) {
					return true;
				}
			}
		}

		return false;
	}
}

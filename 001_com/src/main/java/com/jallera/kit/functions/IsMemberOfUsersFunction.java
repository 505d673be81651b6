/*
 * Tests whether a user appears among the arguments. Each argument is either a single user compared
 * with equals or a collection searched with contains, and the first hit returns true.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.Collection;

public class IsMemberOfUsersFunction extends BaseFormulaFunction {

	public boolean execute(IUser user, Object... objects) {
		if (isValidationContext()) {
			return true;
		}
		
		CheckDirectoryFunction.checkUserValidity(user);

		if (objects == null || objects.length == 0) {
			throw new IllegalArgumentException(
					"The 'users' argument should not be null or empty!");
		}

		for (Object obj : objects) {
			if (isUserEquals(user, obj)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Any other argument type, and null, is ignored and counts as no match.
	 */
	private boolean isUserEquals(IUser user, Object obj) {
		if (obj instanceof IUser) {
			if (user.equals(obj)) {
				return true;
			}
		} else if (obj instanceof Collection) {
			@SuppressWarnings("unchecked")
			Collection<Object> coll = (Collection<Object>) obj;
			if (coll.contains(user)) {
				return true;
			}
		}
		
		return false;
	}

}

/*
 * Looks up a user by login through the directory module. A validation context gives null, and an
 * empty or null login throws IllegalArgumentException.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.utils.StringUtils;

public class FindUserFunction extends BaseFormulaFunction {

	public IUser execute(String userLogin) {

		if (isValidationContext()) {
			return null;
		}

		if (StringUtils.isEmpty(userLogin)) {

			throw new IllegalArgumentException("The 'userLogin' argument should not be null or empty!");
		}

		// Unlike the other lookups here, no context is passed.
		return getDirectoryModule().getUserByLogin(userLogin);
	}

}

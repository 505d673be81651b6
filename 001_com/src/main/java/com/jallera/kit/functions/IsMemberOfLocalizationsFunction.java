/*
 * Tells whether a user belongs to at least one of the given localizations. Each argument may be an
 * ILocalization or a Collection of ILocalization; other types count as no match. A validation
 * context gives true. A null user or no localizations throws IllegalArgumentException. The search
 * stops at the first match.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.Collection;

public class IsMemberOfLocalizationsFunction extends BaseFormulaFunction {

	public boolean execute(IUser iUser, Object... localizations) {

		if (isValidationContext()) {
			return true;
		}

		CheckDirectoryFunction.checkUserValidity(iUser);

		if (localizations == null || localizations.length == 0) {

			throw new IllegalArgumentException("The 'localizations' argument should not be null or empty!");
		}

		for (Object obj : localizations) {

			// A single matching argument is enough, so later arguments are not checked.
			if (isUserInLocalization(iUser, obj)) {

				return true;
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	private boolean isUserInLocalization(IUser iUser, Object obj){

		if (obj instanceof ILocalization) {

			ILocalization localization = (ILocalization)obj;

			if (iUser.isMemberOf(localization, false)) {
				return true;
			}
		}
		else if (obj instanceof Collection) {

			// The unchecked cast means an element that is not an ILocalization fails with a
			// ClassCastException when the loop reaches it.
			Collection<ILocalization> list = (Collection<ILocalization>)obj;

			for (ILocalization localization : list) {

				if (iUser.isMemberOf(localization, false)) {
					return true;
				}
			}
		}

		return false;
	}

}

/*
 * Looks up a localization by name through the directory module with the sysadmin context. A
 * validation context gives null. An empty or null name throws IllegalArgumentException. A
 * ModuleException is wrapped in an SDKException.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.utils.StringUtils;

public class FindLocalizationFunction extends BaseFormulaFunction {

	public ILocalization execute(String localizationName) {

		if (isValidationContext()) {
			return null;
		}

		if (StringUtils.isEmpty(localizationName)) {

			throw new IllegalArgumentException("The 'localizationName' argument should not be null or empty!");
		}

		try {

			IContext ctx = getDirectoryModule().getSysadminContext();

			return getDirectoryModule().getLocalization(ctx, localizationName);
		}
		catch (ModuleException e) {

			throw new SDKException(e);
		}
	}

}

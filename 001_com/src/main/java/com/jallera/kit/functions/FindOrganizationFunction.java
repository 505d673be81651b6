/*
 * Looks up an organization by name through the directory module with the sysadmin context. A
 * validation context gives null. An empty or null name throws IllegalArgumentException. A
 * ModuleException is wrapped in an SDKException.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.utils.StringUtils;

public class FindOrganizationFunction  extends BaseFormulaFunction {

	public IOrganization execute(String organizationName) {

		if (isValidationContext()) {
			return null;
		}

		if (StringUtils.isEmpty(organizationName)) {

			throw new IllegalArgumentException("The 'organizationName' argument should not be null or empty!");
		}

		try {

			IContext ctx = getDirectoryModule().getSysadminContext();

			return getDirectoryModule().getOrganization(ctx, organizationName);
		}
		catch (ModuleException e) {

			throw new SDKException(e);
		}
	}
}

/*
 * Checks whether a user holds at least one of the named operator roles. Each name is resolved
 * against the catalog stored in the formula context and tested with the workflow module, and a
 * validation context short-circuits to true.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IUser;

public class IsMemberOfRolesFunction extends BaseFormulaFunction {

	@SuppressWarnings("unused")
	public boolean execute(IUser user, String... roleNames) {
		if (isValidationContext()) {
			return true;
		}

		CheckDirectoryFunction.checkUserValidity(user);

		if(roleNames==null || roleNames.length==0) {
			throw new IllegalArgumentException("The 'roleNames' argument should not be null or empty!");
		}

		// Unlike the profile check, the role lookups use the caller's context from "iContext"
		// rather than the sysadmin context.
		final IContext context = (IContext) getContextValue("iContext");

		final ICatalog catalog = (ICatalog) getContextValue("iCatalog");
		try {
			for(String roleName : roleNames) {
				IOperatorRole role = getWorkflowModule().getOperatorRole(context, catalog, roleName);
				// A role name that is not found in the catalog is skipped rather than treated as
				// an error.
				if(role==null) continue;
				if(getWorkflowModule().isMemberOf(user, role, true)) {
					return true;
				}
			}
		} catch (ModuleException e) {
			throw new SDKException(e);
		}

		return false;
	}

}

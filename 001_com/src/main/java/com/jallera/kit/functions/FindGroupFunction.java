/*
 * Looks up a group by name within an organization through the directory module, using the sysadmin
 * context rather than the caller's. A validation context gives null. A null organization or an
 * empty name throws IllegalArgumentException. A ModuleException from the lookup is rethrown
 * wrapped in an SDKException.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.utils.StringUtils;

public class FindGroupFunction extends BaseFormulaFunction {

	public IGroup execute(IOrganization organization, String groupName) {

		if (isValidationContext()) {
			return null;
		}

		if (organization == null) {

			throw new IllegalArgumentException("The 'organization' argument should not be null or empty!");
		}

		if (!(organization instanceof IOrganization)) {

			throw new IllegalArgumentException("The first argument should be of IOrganization type!");
		}

		// Empty means null or zero-length as judged by the SDK StringUtils.isEmpty.
		if (StringUtils.isEmpty(groupName)) {

			throw new IllegalArgumentException("The 'groupName' argument should not be null or empty!");
		}

		try {

			// The sysadmin context is fetched on every call and used only for this lookup.
			IContext ctx = getDirectoryModule().getSysadminContext();

			return getDirectoryModule().getGroup(ctx, organization, groupName);
		}
		catch (ModuleException e) {

			throw new SDKException(e);
		}
	}

}

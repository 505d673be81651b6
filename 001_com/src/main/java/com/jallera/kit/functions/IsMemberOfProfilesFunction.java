/*
 * Decides whether a user belongs to at least one of the named profiles. Each profile is looked up
 * in one scope, or in every scope when the scope string is empty. execute checks the arguments and
 * loops over the names, isUserInProfile picks between the single-scope and all-scope paths, and
 * isMemberOfProfile does the lookup and the membership test. Workflow-module errors surface as
 * SDKException.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.StringUtils;

public class IsMemberOfProfilesFunction extends BaseFormulaFunction {

	/**
	 * The declaration order is the order in which testAllScope tries the scopes when none is
	 * given, so SYSTEM is tried last.
	 */
	public static enum ProfileScope {
		WORKFLOW, // current workflow
		WORKFLOWCONTAINER,
		CATALOG,
		PROJECT,
		SYSTEM
	}


	/**
	 * Returns true as soon as one name matches, so later names are never looked up. In a
	 * validation context it returns true without checking the user or the names.
	 */
	@SuppressWarnings("unused")
	public boolean execute(IUser user, String scope, String... profileNames) {
		if (isValidationContext()) {
			return true;
		}

		CheckDirectoryFunction.checkUserValidity(user);

		if(profileNames==null || profileNames.length==0) {
			throw new IllegalArgumentException("The 'profileNames' argument should not be null or empty!");
		}

		try {
			for(String profileName : profileNames) {
				if(isUserInProfile(user, scope, profileName)) {
					return true;
				}
			}
		} catch (ModuleException e) {
			throw new SDKException(e);
		}

		return false;
	}


	private boolean isUserInProfile(IUser user, String scope, String profileName) throws ModuleException {
		ProfileScope profileScope = null;

		if(StringUtils.isEmpty(scope)) {
			if(testAllScope(user, profileName)) return true;
		}else {
			// The scope is matched case-insensitively, so "catalog" selects CATALOG; a name
			// outside the enum makes valueOf throw IllegalArgumentException.
			profileScope = ProfileScope.valueOf(scope.toUpperCase());
			if(isMemberOfProfile(user, profileName, profileScope)) return true;
		}

		return false;
	}


	private boolean testAllScope(IUser user, String profileName) throws ModuleException {
		// Makes up to five lookups per profile name and stops at the first scope where the user is
		// a member.
		ProfileScope[] profiles = ProfileScope.values();
		for(ProfileScope profile : profiles) {
			if(isMemberOfProfile(user, profileName, profile)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Verify if user is a member of the profile with given scope and name
	 */
	private boolean isMemberOfProfile(IUser user, String profileName, ProfileScope profileScope) throws ModuleException {
		IContext context = getWorkflowModule().getSysadminContext();

		IProfile profile = null;
		IProtocolSupport protocolSupport = null;

		// The four protocol scopes read the matching object from the formula context, and if that
		// value is absent no profile is found and the result is false. SYSTEM asks the directory
		// module instead.
		switch (profileScope) {
		case WORKFLOW:
			protocolSupport = (IProtocolSupport) this.getContextValue("iWorkflow");
			break;
		case WORKFLOWCONTAINER:
			protocolSupport = (IProtocolSupport) this.getContextValue("iWorkflowContainer");
			break;
		case CATALOG:
			protocolSupport = (IProtocolSupport) this.getContextValue("iCatalog");
			break;
		case PROJECT:	
			protocolSupport = (IProtocolSupport) this.getContextValue("iProject");
			break;
		case SYSTEM:
			profile = getDirectoryModule().getSystemProfile(context, profileName);
			break;
		default:
			break;
		}

		if(protocolSupport != null) {
			profile = getWorkflowModule().getProfile(context, protocolSupport, profileName);
		}

		return profile == null ? false : user.isMemberOf(profile, true);
	}

}

/*
 * Checks directory functions by class name through KitTest.run, which takes argument strings such
 * as "user:jdoe", "group:Approvers", "list:..." or "null" and returns the function's result. The
 * membership functions answer true or false for one user against groups, localizations,
 * organizations, profiles, roles or users. The find functions return the named directory object,
 * or null when the given organization lacks it. Refusals are asserted as IllegalArgumentException,
 * and one test shows that validation mode answers true without a user.
 */
package com.jallera.kit.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.jallera.kit.KitTest;

import org.junit.jupiter.api.Test;

class DirectoryFunctionsTest extends KitTest {

	/**
	 * Joined with a simple class name to form the fully qualified name that run() is given.
	 */
	private static final String PACKAGE = "com.jallera.kit.functions.";

	@Test
	void groupMembershipIsDirectUnlessTheGroupIsGivenInAList() throws Exception {
		assertEquals(true, run(PACKAGE + "IsMemberOfGroupsFunction", "user:jdoe", "group:Approvers"));
		assertEquals(false, run(PACKAGE + "IsMemberOfGroupsFunction", "user:asmith", "group:Approvers"));
		assertEquals(true, run(PACKAGE + "IsMemberOfGroupsFunction", "user:asmith", "list:group:Approvers,group:Managers"));
	}

	@Test
	void membershipFunctionsRefuseAMissingUserOrNothingToTest() {
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "IsMemberOfGroupsFunction", "null", "group:Approvers"));
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "IsMemberOfLocalizationsFunction", "user:jdoe"));
	}

	@Test
	void membershipFunctionsAnswerTrueWhileValidating() throws Exception {
		assertEquals(true, run(PACKAGE + "IsMemberOfOrganizationsFunction", "null", "org:Sales", "validation=true"));
	}

	@Test
	void localizationMembershipIsNotInherited() throws Exception {
		assertEquals(true, run(PACKAGE + "IsMemberOfLocalizationsFunction", "user:jdoe", "loc:Paris"));
		// jdoe matches Paris directly, and France answers false because only the user's own
		// localization is compared.
		assertEquals(false, run(PACKAGE + "IsMemberOfLocalizationsFunction", "user:jdoe", "loc:France"));
	}

	@Test
	void organizationMembershipIsNotInherited() throws Exception {
		assertEquals(true, run(PACKAGE + "IsMemberOfOrganizationsFunction", "user:jdoe", "org:Sales"));
		// Only the organization the user is attached to counts, so DefaultOrganization answers
		// false for jdoe while Sales answers true.
		assertEquals(false, run(PACKAGE + "IsMemberOfOrganizationsFunction", "user:jdoe", "org:DefaultOrganization"));
	}

	@Test
	void profileIsFoundInTheNamedScopeOrInAnyScope() throws Exception {
		assertEquals(true, run(PACKAGE + "IsMemberOfProfilesFunction", "user:jdoe", "catalog", "sys_Managers", "iCatalog=catalog:LeaveCatalog"));
		assertEquals(true, run(PACKAGE + "IsMemberOfProfilesFunction", "user:asmith", "text:", "sys_Readers", "iCatalog=catalog:LeaveCatalog"));
		assertEquals(false, run(PACKAGE + "IsMemberOfProfilesFunction", "user:jdoe", "text:", "sys_Readers", "iCatalog=catalog:LeaveCatalog"));
		// The "SYSTEM" scope needs no iCatalog argument.
		assertEquals(true, run(PACKAGE + "IsMemberOfProfilesFunction", "user:sysadmin", "SYSTEM", "sys_Admins"));
	}

	@Test
	void profileScopeMustBeKnownAndNamesGiven() {
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "IsMemberOfProfilesFunction", "user:jdoe", "foo", "sys_Managers"));
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "IsMemberOfProfilesFunction", "user:jdoe", "catalog"));
	}

	@Test
	void roleMembershipFollowsNestedGroupsAndSkipsUnknownRoles() throws Exception {
		// The role "Unknown" is skipped rather than failing the call, and the later role Approver
		// still matches asmith through the groups it contains.
		assertEquals(true, run(PACKAGE + "IsMemberOfRolesFunction", "user:asmith", "Unknown", "Approver", "iCatalog=catalog:LeaveCatalog"));
		assertEquals(false, run(PACKAGE + "IsMemberOfRolesFunction", "user:jdoe", "Reviewer", "iCatalog=catalog:LeaveCatalog"));
	}

	@Test
	void userIsFoundAloneOrInAList() throws Exception {
		assertEquals(true, run(PACKAGE + "IsMemberOfUsersFunction", "user:jdoe", "list:user:asmith,user:jdoe"));
		assertEquals(false, run(PACKAGE + "IsMemberOfUsersFunction", "user:jdoe", "user:asmith"));
	}

	@Test
	void findFunctionsLookUpTheDirectory() throws Exception {
		// The group is looked up inside the given organization, so Managers is found in
		// DefaultOrganization but gives null in Sales.
		assertEquals("Managers", ((IGroup) run(PACKAGE + "FindGroupFunction", "org:DefaultOrganization", "Managers")).getName());
		assertNull(run(PACKAGE + "FindGroupFunction", "org:Sales", "Managers"));
		assertEquals("Paris", ((ILocalization) run(PACKAGE + "FindLocalizationFunction", "Paris")).getName());
		assertEquals("Sales", ((IOrganization) run(PACKAGE + "FindOrganizationFunction", "Sales")).getName());
		assertEquals("asmith", ((IUser) run(PACKAGE + "FindUserFunction", "asmith")).getLogin());
	}

	@Test
	void findFunctionsRefuseAnEmptyName() {
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "FindGroupFunction", "org:DefaultOrganization", "text:"));
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "FindGroupFunction", "null", "Managers"));
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "FindLocalizationFunction", "text:"));
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "FindOrganizationFunction", "text:"));
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "FindUserFunction", "text:"));
	}
}

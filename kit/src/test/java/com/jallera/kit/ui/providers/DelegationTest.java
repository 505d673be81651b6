/*
 * Walks the catalog's advanced delegation wizard through its pages with set and next steps. It
 * then checks the query parameters handed to the documents selector, the role holders on the
 * chosen document, the role's membership and the success line. The wizard that run returns gives
 * access to the provider's document after the last step.
 */
package com.jallera.kit.ui.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.jallera.kit.KitTest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.Store;

/** The catalog's advanced delegation wizard. */
class DelegationTest extends KitTest {

	private static final String DELEGATION = "com.jallera.kit.extensions.ui.providers.wizards.CatalogAdvancedDelegationProvider";

	@Override
	protected String data() {
		return "../example/providers.json";
	}

	@Test
	void delegationReplacesTheUserInTheDocumentsRoleAndInTheRole() throws Exception {
		// The pages come in order: replaced users and substitute, then roles, then documents. A
		// page that fails its check keeps the wizard in place, as the substitute test shows.
		CtlAbstractWizard wizard = (CtlAbstractWizard) run(DELEGATION, "object=catalog:LegalCatalog", "set:fldReplaced=list:user:jdoe", "set:fldSubstitute=user:cdupont", "next",
				"set:fldRoles=list:role:Approver", "next", "set:fldDocuments=list:instance:CT-3", "next");
		Map<String, Object> documents = ((SelectorField) wizard.getProvider().getDocument().getAbstractFieldByName("fldDocuments").getDefaultWidget()).getParameters();
		// The users parameter is an SQL fragment built from the replaced user's id, while roles
		// begins an OR EXISTS subquery on the role tables.
		assertEquals("and ( utof.id = " + Store.get().find(com.galtefen.vdoc.directory.domain.User.class, "jdoe").getId() + " )", documents.get("users"));
		assertTrue(String.valueOf(documents.get("roles")).startsWith("OR ( EXISTS ( SELECT 1 FROM vdp_role_"), String.valueOf(documents.get("roles")));
		// On CT-3 the substitute takes the replaced user's place and the other holder stays. The
		// role's member list swaps the two users as well.
		assertEquals("[user cdupont, user asmith]", Store.describe(Store.get().find(ProcessResource.class, "CT-3").getValue("Approver")));
		List<?> members = Store.get().find(OperatorRole.class, "Approver").members().getMembers();
		assertTrue(members.contains(Store.get().find(com.galtefen.vdoc.directory.domain.User.class, "cdupont")) && !members.contains(Store.get().find(com.galtefen.vdoc.directory.domain.User.class, "jdoe")));
		assertTrue(printed("success: CT-3: \"John Doe\" replaced by \"Claire Dupont\" on \"Approver\""));
	}

	@Test
	void theSubstituteCannotBeAmongTheReplaced() throws Exception {
		// Naming the same user as replaced and substitute keeps the wizard on page1, with a
		// message on the substitute field.
		run(DELEGATION, "object=catalog:LegalCatalog", "set:fldReplaced=list:user:jdoe", "set:fldSubstitute=user:jdoe", "next");
		assertTrue(printed("inform fldSubstitute: The substitute cannot be one of the replaced users"));
		assertTrue(printed("  page page1"));
	}

	@Test
	void anUnknownCatalogIsAnError() throws Exception {
		// An id that matches no catalog ends in an error on the page rather than a thrown
		// exception.
		run(DELEGATION, "object=999");
		assertTrue(printed("page: error: Catalog sould not be null : 999"));
	}
}

/*
 * Runs the create-file connector editor and the login form that hands users on to the workplace.
 * The editor test checks that the library's metadata is offered as mapping targets, and that the
 * mapping component hides when library 13 is selected. The login test checks that the redirect
 * carries a sign-on token which the workplace factory maps back to the login.
 */
package com.jallera.kit.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallera.kit.KitTest;
import com.wellavan.workplace.sdk.modules.factory.WorkplaceModuleFactory;

import org.junit.jupiter.api.Test;

import standin.Request;

/** The create-file connector's editor and the login form's hand-off to the workplace. */
class DocumentLeftoversTest extends KitTest {

	private static final String EDITOR = "com.jallera.kit.connectors.services.md.CreateFileServiceEditor";
	private static final String LOGIN_FORM = "com.jallera.kit.ui.providers.forms.OverrideWorkplaceOverrideAuthenticationElementFormProvider";

	@Override
	protected String data() {
		return "../example/documents.json";
	}

	@Test
	void createFileEditorMapsFieldsToTheLibraryMetadataAndHidesTheMappingWithout() throws Exception {
		run(EDITOR, "workflow:Purchase_1.0", "connector=uploadEditor", "connection=GED");
		assertTrue(printed("target MetadataMappingProvider [General.Title \"Title\" (String), General.Client \"Client\" (String), General.Author \"Author\" (String)]"));
		assertTrue(printed("sheet entry fldResourceDefinitionPropertiesMappingComponent shown"));
		// With library 13 picked in the selector, the editor hides the field mapping component.
		run(EDITOR, "workflow:Purchase_1.0", "connector=uploadEditor", "connection=GED", "fldLibrarySelector=uri://wellavanDocumentLibrary/GED/13");
		assertTrue(printed("sheet entry fldResourceDefinitionPropertiesMappingComponent hidden"));
	}

	@Test
	void loginFormHandsTheUserToTheWorkplaceWithASignOnToken() throws Exception {
		run(LOGIN_FORM, "query=SSORedirectUrl=https://wp/x", "login:jdoe");
		String redirect = Request.current().getRedirect();
		assertTrue(redirect.startsWith("https://wp/x?sso="), redirect);
		// The token after sso= must map back to the signed-in login through the workplace factory.
		assertEquals("jdoe", WorkplaceModuleFactory.getSSOLogin(redirect.substring(redirect.indexOf("sso=") + 4)));
		assertTrue(printed("page: focus: fldUsername"));
		// Without SSORedirectUrl, the login goes to the portal's easysite page instead.
		run(LOGIN_FORM, "login:jdoe");
		assertEquals("http://localhost/portal/easysite", Request.current().getRedirect());
	}
}

/*
 * Tests the SAML sign-in action, the sign-in form provider, and the controller's check of response
 * signatures. After each run, user() reads the session's user attribute to see who is signed in.
 * The action signs SYSADMIN in directly and sends any other login to the identity provider URL
 * held in the store; an empty federation URL turns that redirect off. The signature tests take a
 * signed response from the identity provider's page, alter it, and post it back through post().
 */
package com.jallera.kit.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.jallera.kit.KitTest;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import standin.Request;
import standin.SamlServer;
import standin.Store;

/** The SAML sign-in extension, the sign-in form with its SAML button, and the check of the identity provider's signature. */
class SignInTest extends KitTest {

	private static final String ACTION = "com.jallera.kit.authentication.extensions.SamlLoginAction";
	private static final String FORM = "com.jallera.kit.ui.providers.forms.OverrideAuthenticationElementFormProvider";
	private static final String SAML = "com.jallera.kit.controller.SamlController";

	@Override
	protected String data() {
		return "../example/controllers.json";
	}

	/**
	 * String.valueOf turns a missing attribute into "null", which the signature test relies on to
	 * show that nobody is signed in.
	 */
	private static String user() {
		return String.valueOf(Request.session().get("com.galtefen.vdp.User"));
	}

	@Test
	void sysadminSignsInNormallyWhileAnotherLoginIsRedirected() throws Exception {
		run(ACTION, "signin:SYSADMIN");
		assertEquals("user sysadmin", user());
		// Any other login returns a redirect URL carrying a SAMLRequest, and the session stays
		// anonymous.
		String redirect = (String) run(ACTION, "signin:jdoe");
		assertTrue(redirect.startsWith(Store.get().getServerUrls().get("saml") + "?SAMLRequest="));
		assertEquals("user anonymous", user());
	}

	@Test
	void signOutAsksARedirectOnlyWithoutAUser() throws Exception {
		// Sign-out returns true, asking for a redirect, only when the run has no user.
		assertEquals(false, run(ACTION, "signout", "user=jdoe"));
		assertEquals(true, run(ACTION, "signout"));
	}

	@Test
	void withoutIdentityProviderTheLoginSignsInAndTheFormIsTheDefault() throws Exception {
		// An empty federation URL disables the redirect, so the login signs in directly and the
		// form falls back to the anonymous template.
		ConfigurationHelper.getConfiguration().putProperty("saml.federation.url", "");
		run(ACTION, "signin:jdoe");
		assertEquals("user jdoe", user());
		run(FORM);
		assertTrue(printed("template: anonymous"));
	}

	@Test
	void formShowsTheSamlButtonThatGoesToTheIdentityProvider() throws Exception {
		// Clicking the SAML link renders the button and redirects the current request to the
		// identity provider.
		run(FORM, "click:SAMLLink");
		assertTrue(printed("html: <div class=\"sign-in\"><button name=\"samlLogin\" class=\"button-link\">Sign in with SAML</button></div>"));
		assertTrue(Request.current().getRedirect().startsWith(Store.get().getServerUrls().get("saml") + "?SAMLRequest="));
	}

	@Test
	void formSignsTheUserOutToAnonymous() throws Exception {
		// Logout resets the session user to anonymous and reloads the page.
		run(FORM, "user=jdoe", "click:logout");
		assertEquals("user anonymous", user());
		assertTrue(printed("page: location reload"));
	}

	/** Posts the response (XML) to the SAML controller, as the identity provider's page does. */
	private void post(String response) throws Exception {
		// The XML is base64-encoded and then URL-encoded as the form field; every response posted
		// here must end in a redirect to the root.
		String encoded = URLEncoder.encode(Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		assertEquals("/", ((Request) run(SAML, "POST", "/navigation/saml/get", "query=SAMLResponse=" + encoded, "user=none")).getRedirect());
	}

	@Test
	void unsignedOrBadlySignedResponseSignsNoOneIn() throws Exception {
		// With no user, the controller redirects to the identity provider. Fetching that URL
		// returns a page whose SAMLResponse field holds a signed response, which the regex
		// extracts and base64-decodes.
		String redirect = ((Request) run(SAML, "GET", "/navigation/saml/get", "user=none")).getRedirect();
		String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(redirect)).build(), HttpResponse.BodyHandlers.ofString()).body();
		String signed = new String(Base64.getDecoder().decode(page.replaceAll("(?s).*name=\"SAMLResponse\" value=\"([^\"]*)\".*", "$1")), StandardCharsets.UTF_8);
		// Changing the user name breaks the signature, and removing the Signature element leaves
		// the response unsigned. Both are refused, so no user is set.
		post(signed.replace(">jdoe<", ">asmith<"));
		assertTrue(printed("SAML: the response's signature is not the identity provider's"));
		post(signed.replaceAll("(?s)<ds:Signature.*</ds:Signature>", ""));
		assertTrue(printed("SAML: the response is not signed"));
		assertEquals("null", user());
	}

	@Test
	void signedResponseNamingNoUserSignsNoOneIn() throws Exception {
		// Takes the SAML server from the store so the test can have it sign a response. A valid
		// signature alone must not sign anyone in when the response names no user.
		SamlServer server = (SamlServer) Store.get().getServers().stream().filter(SamlServer.class::isInstance).findFirst().get();
		post(server.sign("<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_1\"><samlp:Status>"
				+ "<samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status></samlp:Response>"));
		assertTrue(printed("SAML: the response names no user"));
	}
}

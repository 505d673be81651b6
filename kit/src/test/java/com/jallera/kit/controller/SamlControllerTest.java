/*
 * Runs the SAML controller through a full round trip. A GET is redirected to the identity
 * provider's sso endpoint, and following the answer back opens a session user and redirects to the
 * relay state. A relay state that is not a local path is replaced by the root. A posted response
 * naming no user redirects to the root and sets no session user.
 */
package com.jallera.kit.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallera.kit.KitTest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import standin.Request;

/** The SAML round trip through the stand-in identity provider on 127.0.0.1. */
class SamlControllerTest extends KitTest {

	private static final String SAML = "com.jallera.kit.controller.SamlController";

	@Override
	protected String data() {
		return "../example/controllers.json";
	}

	@Test
	void roundTripOpensASessionAndGoesBackToTheLocalRelayState() throws Exception {
		// user=none starts with no signed-in user; follow=true makes the run go on through the
		// identity provider and back to the controller, as the report line and the session user
		// show.
		Request response = (Request) run(SAML, "GET", "/navigation/saml/get", "query=RelayState=/easysite/home", "user=none", "follow=true");
		assertEquals("/easysite/home", response.getRedirect());
		assertEquals("user jdoe", String.valueOf(Request.session().get("com.galtefen.vdp.User")));
		assertTrue(host.getReport().stream().anyMatch(line -> line.startsWith("redirect: http://127.0.0.1:") && line.contains("/sso?SAMLRequest=")));
	}

	@Test
	void foreignRelayStateIsSentToTheRoot() throws Exception {
		Request response = (Request) run(SAML, "GET", "/navigation/saml/get", "query=RelayState=https://other.example/", "user=none", "follow=true");
		assertEquals("/", response.getRedirect());
	}

	@Test
	void responseNamingNoUserOpensNoSession() throws Exception {
		String response = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\"><samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/>"
				+ "</samlp:Status></samlp:Response>";
		// The response is base64-encoded and then URL-encoded, as a form post carries it. It holds
		// a success status but no assertion naming a user.
		String encoded = java.net.URLEncoder.encode(Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		Request answer = (Request) run(SAML, "POST", "/navigation/saml/get", "query=SAMLResponse=" + encoded, "user=none");
		assertEquals("/", answer.getRedirect());
		assertFalse(Request.session().containsKey("com.galtefen.vdp.User"));
	}
}

package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SAML 2.0 sign-on with the identity provider of the portal's properties: saml.federation.url (its
 * single sign-on address) and saml.federation.debug (trace logs). The request goes by redirect
 * (HTTP-Redirect binding) with its RelayState; the identity provider posts its SAMLResponse back to
 * the SAML controller (navigation/saml of the portal's base URL). The response must be signed as a whole by the identity
 * provider (an XML signature, child of the Response, referring to its ID) with the key of the certificate in
 * saml.federation.certificate (PEM, or its Base64 alone); an unsigned or badly signed response signs no one in.
 */
public class AuthenticationSamlUtils {

	private static final String PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";
	private static final String ASSERTION = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	/** Clock difference allowed with the identity provider. */
	private static final long SKEW_SECONDS = 60;

	private AuthenticationSamlUtils() {
	}

	private static IConfiguration configuration() {
		return Modules.getPortalModule().getConfiguration();
	}

	/** The address the identity provider posts its response to: the SAML controller. */
	private static String consumerUrl(String baseUrl) {
		return baseUrl.replaceAll("/+$", "") + "/navigation/saml/get";
	}

	/**
	 * The address of the identity provider with an AuthnRequest (deflated, Base64) and the
	 * RelayState: the request's RelayState, else the page asked for, else "/". Null when no identity
	 * provider is configured.
	 */
	public static String createSamlRequest(Logger log, IExecutionContext.IRequest request) {
		String federationUrl = configuration().getStringProperty("saml.federation.url");
		if (federationUrl == null || federationUrl.isEmpty()) {
			log.error("No identity provider: saml.federation.url is not set");
			return null;
		}
		String baseUrl = request.getBaseUrl();
		String relayState = request.getParameter("RelayState");
		if (relayState == null || relayState.isEmpty()) {
			String uri = request.getRequestURI();
			relayState = uri == null || uri.contains("/navigation/saml") ? "/" : uri;
		}
		String authnRequest = "<samlp:AuthnRequest xmlns:samlp=\"" + PROTOCOL + "\" xmlns:saml=\"" + ASSERTION + "\" ID=\"_" + UUID.randomUUID()
				+ "\" Version=\"2.0\" IssueInstant=\"" + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "\" Destination=\"" + escape(federationUrl)
				+ "\" ProtocolBinding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" AssertionConsumerServiceURL=\"" + escape(consumerUrl(baseUrl)) + "\">"
				+ "<saml:Issuer>" + escape(baseUrl) + "</saml:Issuer></samlp:AuthnRequest>";
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		try (DeflaterOutputStream output = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFLATED, true))) {
			output.write(authnRequest.getBytes(StandardCharsets.UTF_8));
		}
		catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return federationUrl + (federationUrl.contains("?") ? "&" : "?") + "SAMLRequest="
				+ URLEncoder.encode(Base64.getEncoder().encodeToString(deflated.toByteArray()), StandardCharsets.UTF_8) + "&RelayState="
				+ URLEncoder.encode(relayState, StandardCharsets.UTF_8);
	}

	/** The login the request's SAMLResponse names (see the String form), or null. */
	public static String authenticateWithSAML(IExecutionContext.IRequest request, Logger log, boolean debug) {
		return authenticateWithSAML(request.getParameter("SAMLResponse"), log, debug);
	}

	/**
	 * The login of the user the SAMLResponse (Base64) names, when its status is success, its
	 * signature is the identity provider's, its assertion is valid now and the user is in the directory; else null.
	 */
	public static String authenticateWithSAML(String samlResponse, Logger log, boolean debug) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element response = factory.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(samlResponse))).getDocumentElement();
			if (!"Response".equals(response.getLocalName()) || !PROTOCOL.equals(response.getNamespaceURI())) {
				log.error("SAML: not a SAML response");
				return null;
			}
			if (!signed(response, log)) {
				return null;
			}
			Element statusCode = first(response, PROTOCOL, "StatusCode");
			if (statusCode == null || !SUCCESS.equals(statusCode.getAttribute("Value"))) {
				log.error("SAML: the identity provider refused the sign-on: " + (statusCode == null ? "no status" : statusCode.getAttribute("Value")));
				return null;
			}
			Element conditions = first(response, ASSERTION, "Conditions");
			Instant now = Instant.now();
			if (conditions != null && (!conditions.getAttribute("NotBefore").isEmpty() && now.plusSeconds(SKEW_SECONDS).isBefore(Instant.parse(conditions.getAttribute("NotBefore")))
					|| !conditions.getAttribute("NotOnOrAfter").isEmpty() && !now.minusSeconds(SKEW_SECONDS).isBefore(Instant.parse(conditions.getAttribute("NotOnOrAfter"))))) {
				log.error("SAML: the assertion is not valid now");
				return null;
			}
			Element nameId = first(response, ASSERTION, "NameID");
			String login = nameId == null ? null : nameId.getTextContent().trim();
			if (login == null || login.isEmpty()) {
				log.error("SAML: the response names no user");
				return null;
			}
			if (Modules.getDirectoryModule().getUserByLogin(login) == null) {
				log.error("SAML: no user " + login + " in the directory");
				return null;
			}
			if (debug) {
				log.error("SAML: user " + login);
			}
			return login;
		}
		catch (Exception e) {
			log.error("SAML: unreadable response: " + e.getMessage());
			return null;
		}
	}

	/**
	 * True when the response holds one XML signature, as its child, that refers to the response's ID and that the key of
	 * the identity provider's certificate (saml.federation.certificate) verifies.
	 */
	private static boolean signed(Element response, Logger log) throws Exception {
		String certificate = configuration().getStringProperty("saml.federation.certificate");
		if (certificate == null || certificate.trim().isEmpty()) {
			log.error("SAML: no identity provider certificate: saml.federation.certificate is not set");
			return false;
		}
		Element signature = null;
		for (Node child = response.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && XMLSignature.XMLNS.equals(child.getNamespaceURI()) && "Signature".equals(child.getLocalName())) {
				if (signature != null) {
					log.error("SAML: the response holds more than one signature");
					return false;
				}
				signature = (Element) child;
			}
		}
		String id = response.getAttribute("ID");
		if (signature == null || id.isEmpty()) {
			log.error("SAML: the response is not signed");
			return false;
		}
		response.setIdAttributeNS(null, "ID", true);
		DOMValidateContext context = new DOMValidateContext(certificate(certificate).getPublicKey(), signature);
		context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE);
		XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
		List<?> references = xmlSignature.getSignedInfo().getReferences();
		if (references.size() != 1 || !("#" + id).equals(((Reference) references.get(0)).getURI())) {
			log.error("SAML: the signature does not cover the response");
			return false;
		}
		if (!xmlSignature.validate(context)) {
			log.error("SAML: the response's signature is not the identity provider's");
			return false;
		}
		return true;
	}

	/** The X.509 certificate of a PEM text, or of its Base64 alone. */
	private static X509Certificate certificate(String text) throws Exception {
		String base64 = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
	}

	private static Element first(Element root, String namespace, String name) {
		NodeList found = root.getElementsByTagNameNS(namespace, name);
		return found.getLength() == 0 ? null : (Element) found.item(0);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

/* Stand-in for a SAML 2.0 identity provider, which is not available here: a small HTTP server on 127.0.0.1 that answers an
 * AuthnRequest (HTTP-Redirect binding: deflated, Base64, with its RelayState) with a page posting a SAMLResponse for the
 * user of the data file it signs in (saml.login) back to the request's AssertionConsumerServiceURL. */
package standin;

import com.galtefen.vdoc.directory.domain.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.galtefen.commons.utils.HTTPUtils;

public class SamlServer implements AutoCloseable {

	private static final String PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";

	private final String login;
	private final HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	/** @param login the user the identity provider signs in (a login of the data file) */
	public SamlServer(String login) throws IOException {
		this.login = login;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sso", this::signOn);
		server.start();
	}

	/** The single sign-on address. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sso";
	}

	public List<String> getRequests() {
		return requests;
	}

	private void signOn(HttpExchange exchange) throws IOException {
		int status = 200;
		String page;
		try {
			Map<String, String> query = HTTPUtils.parseQueryString(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
			Element request = read(inflate(Base64.getDecoder().decode(query.get("SAMLRequest"))));
			if (!"AuthnRequest".equals(request.getLocalName()) || !PROTOCOL.equals(request.getNamespaceURI())) {
				throw new IllegalArgumentException("not an AuthnRequest");
			}
			String consumer = request.getAttribute("AssertionConsumerServiceURL");
			requests.add("AuthnRequest " + request.getAttribute("ID") + " for " + consumer);
			if (Store.get().find(User.class, login) == null) {
				throw new IllegalStateException("no user " + login + " in the data");
			}
			String response = response(request.getAttribute("ID"), consumer);
			page = "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + escape(consumer) + "\">"
					+ "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8)) + "\"/>"
					+ (query.containsKey("RelayState") ? "<input type=\"hidden\" name=\"RelayState\" value=\"" + escape(query.get("RelayState")) + "\"/>" : "")
					+ "</form></body></html>";
		}
		catch (Exception e) {
			status = 400;
			page = "Bad SAML request: " + e.getMessage();
		}
		byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/html; charset=UTF-8" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(bytes);
		}
	}

	/** A successful Response to the request, with an assertion naming the user, valid for five minutes. */
	private String response(String requestId, String consumer) {
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		String issuer = "<saml:Issuer>" + escape(getUrl()) + "</saml:Issuer>";
		return "<samlp:Response xmlns:samlp=\"" + PROTOCOL + "\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_" + UUID.randomUUID()
				+ "\" Version=\"2.0\" IssueInstant=\"" + now + "\" Destination=\"" + escape(consumer) + "\" InResponseTo=\"" + escape(requestId) + "\">" + issuer
				+ "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
				+ "<saml:Assertion ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\" IssueInstant=\"" + now + "\">" + issuer
				+ "<saml:Subject><saml:NameID Format=\"urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified\">" + escape(login) + "</saml:NameID></saml:Subject>"
				+ "<saml:Conditions NotBefore=\"" + now.minus(1, ChronoUnit.MINUTES) + "\" NotOnOrAfter=\"" + now.plus(5, ChronoUnit.MINUTES) + "\"/>"
				+ "</saml:Assertion></samlp:Response>";
	}

	private static byte[] inflate(byte[] deflated) throws IOException {
		try (InflaterInputStream input = new InflaterInputStream(new ByteArrayInputStream(deflated), new Inflater(true)); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
			input.transferTo(output);
			return output.toByteArray();
		}
	}

	private static Element read(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void close() {
		server.stop(0);
	}
}

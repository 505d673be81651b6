/* Stand-in for a SAML 2.0 identity provider, which is not available here: a small HTTP server on 127.0.0.1 that answers an
 * AuthnRequest (HTTP-Redirect binding: deflated, Base64, with its RelayState) with a page posting a SAMLResponse for the
 * user of the data file it signs in (saml.login) back to the request's AssertionConsumerServiceURL. The response is signed
 * (XML-DSig, enveloped, RSA-SHA256) with a key pair made at start, whose self-signed certificate getCertificate() gives. */
package standin;

import com.galtefen.vdoc.directory.domain.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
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

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import com.galtefen.commons.utils.HTTPUtils;

public class SamlServer implements AutoCloseable {

	private static final String PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";

	private final String login;
	private final HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final KeyPair keys;
	private final X509Certificate certificate;

	/** @param login the user the identity provider signs in (a login of the data file) */
	public SamlServer(String login) throws IOException {
		this.login = login;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keys = generator.generateKeyPair();
			certificate = selfSigned(keys);
		}
		catch (Exception e) {
			throw new IOException("No signing key for the identity provider", e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sso", this::signOn);
		server.start();
	}

	/** The single sign-on address. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sso";
	}

	/** The certificate of the key the responses are signed with, in Base64 (DER), as a portal property gives it. */
	public String getCertificate() {
		try {
			return Base64.getEncoder().encodeToString(certificate.getEncoded());
		}
		catch (java.security.cert.CertificateEncodingException e) {
			throw new IllegalStateException(e);
		}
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
			// Unlike a real identity provider, this one asks no one to authenticate: every
			// accepted request signs in the login given to the constructor. The only check is that
			// the data holds a user with that login; if it does not, the request gets the 400
			// page.
			if (Store.get().find(User.class, login) == null) {
				throw new IllegalStateException("no user " + login + " in the data");
			}
			String response = sign(response(request.getAttribute("ID"), consumer));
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

	/** The response with an enveloped signature of the whole Response (by its ID) after its Issuer. */
	public String sign(String response) throws Exception {
		Element root = read(response.getBytes(StandardCharsets.UTF_8));
		root.setIdAttributeNS(null, "ID", true);
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		Reference reference = factory.newReference("#" + root.getAttribute("ID"), factory.newDigestMethod(DigestMethod.SHA256, null),
				List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null), factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
				null, null);
		SignedInfo signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(reference));
		KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
		org.w3c.dom.Node issuer = root.getFirstChild();
		org.w3c.dom.Node next = issuer == null ? null : issuer.getNextSibling();
		DOMSignContext context = next == null ? new DOMSignContext(keys.getPrivate(), root) : new DOMSignContext(keys.getPrivate(), root, next);
		context.putNamespacePrefix(javax.xml.crypto.dsig.XMLSignature.XMLNS, "ds");
		factory.newXMLSignature(signedInfo, keyInfos.newKeyInfo(List.of(keyInfos.newX509Data(List.of(certificate))))).sign(context);
		StringWriter written = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root.getOwnerDocument()), new StreamResult(written));
		return written.toString();
	}

	/** A self-signed X.509 (v1) certificate of the key pair, valid for a day, written in DER by hand (the JDK has no public writer). */
	private static X509Certificate selfSigned(KeyPair keys) throws Exception {
		byte[] algorithm = der(0x30, der(0x06, new byte[] { 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B }), new byte[] { 0x05, 0x00 });
		byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[] { 0x55, 0x04, 0x03 }), der(0x0C, "Stand-in identity provider".getBytes(StandardCharsets.UTF_8)))));
		DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'").withZone(ZoneOffset.UTC);
		Instant now = Instant.now();
		byte[] validity = der(0x30, der(0x17, utc.format(now.minus(1, ChronoUnit.HOURS)).getBytes(StandardCharsets.US_ASCII)),
				der(0x17, utc.format(now.plus(1, ChronoUnit.DAYS)).getBytes(StandardCharsets.US_ASCII)));
		byte[] toBeSigned = der(0x30, der(0x02, BigInteger.valueOf(now.toEpochMilli()).toByteArray()), algorithm, name, validity, name, keys.getPublic().getEncoded());
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(toBeSigned);
		byte[] signed = signature.sign();
		byte[] bits = new byte[signed.length + 1];
		System.arraycopy(signed, 0, bits, 1, signed.length);
		byte[] encoded = der(0x30, toBeSigned, algorithm, der(0x03, bits));
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
	}

	/** A DER element: its tag, its length, then the parts. */
	private static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			content.writeBytes(part);
		}
		int length = content.size();
		ByteArrayOutputStream element = new ByteArrayOutputStream();
		element.write(tag);
		if (length < 128) {
			element.write(length);
		}
		else {
			byte[] size = BigInteger.valueOf(length).toByteArray();
			int start = size[0] == 0 ? 1 : 0;
			element.write(0x80 | (size.length - start));
			element.write(size, start, size.length - start);
		}
		element.writeBytes(content.toByteArray());
		return element.toByteArray();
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

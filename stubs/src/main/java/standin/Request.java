/* Stand-in for the host platform, which is not available here: the request the screens answer: the
 * launcher's request parameters (its query string) and a response kept in memory. The servlet
 * request and response answer the members the kit calls: the query string and parameters, headers
 * set, content type and writer. A controller's request also has a method, a path, headers, a body
 * and the session (kept from one request to the next, as a browser's); its response keeps the
 * bytes written, the status and the redirect. */
package standin;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Request implements IExecutionContext {

	private static Request current = new Request(null);

	private final String queryString;
	private final Map<String, String> headers = new LinkedHashMap<>();
	private final StringWriter body = new StringWriter();
	private String contentType;
	/** The session's attributes, kept across requests. */
	private static final Map<String, Object> SESSION = new LinkedHashMap<>();
	private String method = "GET";
	private String path = "/";
	private final Map<String, String> requestHeaders = new LinkedHashMap<>();
	private byte[] requestBody = new byte[0];
	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private String redirect;
	private int status = 200;

	public Request(String queryString) {
		this.queryString = queryString;
	}

	/** A new request to the portal: method, path (after the host), query string, headers and body. */
	public static Request start(String method, String path, String queryString, Map<String, String> headers, byte[] body) {
		current = new Request(queryString);
		current.method = method;
		current.path = path;
		current.requestHeaders.putAll(headers);
		current.requestBody = body;
		return current;
	}

	/** The session's attributes (the logged-on user is com.galtefen.vdp.User). */
	public static Map<String, Object> session() {
		return SESSION;
	}

	public byte[] getBytes() {
		return bytes.toByteArray();
	}

	public String getRedirect() {
		return redirect;
	}

	public int getStatus() {
		return status;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	private String url() {
		String base = Modules.getPortalModule().getConfiguration().getStringProperty("baseUrl", "http://localhost/");
		return base.replaceAll("/+$", "") + path;
	}

	private HttpSession httpSession() {
		return (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class }, (proxy, method, arguments) -> {
			switch (method.getName()) {
				case "getAttribute":
					return SESSION.get((String) arguments[0]);
				case "setAttribute":
					SESSION.put((String) arguments[0], arguments[1]);
					return null;
				case "removeAttribute":
					SESSION.remove((String) arguments[0]);
					return null;
				case "getAttributeNames":
					return Collections.enumeration(SESSION.keySet());
				default:
					throw new UnsupportedOperationException("The stand-in session has no " + method.getName());
			}
		});
	}

	/** The parameters of the query string, decoded, in order. */
	private Map<String, Object> parameters() {
		Map<String, Object> parameters = new LinkedHashMap<>();
		if (queryString != null) {
			for (String pair : queryString.split("&")) {
				String name = URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8);
				if (!name.isEmpty() && !parameters.containsKey(name)) {
					parameters.put(name, new String[] { getParameter(name) });
				}
			}
		}
		return parameters;
	}

	public static Request current() {
		return current;
	}

	/** A new request, with that query string (name=value&...), as the next screen answers. */
	public static Request start(String queryString) {
		current = new Request(queryString);
		return current;
	}

	public String getQueryString() {
		return queryString;
	}

	/** The parameter of the query string, decoded. */
	public String getParameter(String name) {
		if (queryString == null) {
			return null;
		}
		for (String pair : queryString.split("&")) {
			String[] parts = pair.split("=", 2);
			if (URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)) {
				return parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
			}
		}
		return null;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getContentType() {
		return contentType;
	}

	/** What was written to the response. */
	public String getBody() {
		return body.toString() + bytes.toString(StandardCharsets.UTF_8);
	}

	/** The locale of the data file's language. */
	@Override
	public Locale getLocale() {
		return Locale.forLanguageTag(Store.get().getLanguage());
	}

	@Override
	public IRequest getRequest() {
		HttpServletRequest servletRequest = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, arguments) -> {
					switch (method.getName()) {
						case "getQueryString":
							return queryString;
						case "getParameter":
							return getParameter((String) arguments[0]);
						case "getHeader":
							// Header names are matched case-sensitively in this stub, unlike the
							// servlet API, where getHeader ignores the case of the name.
							return requestHeaders.get((String) arguments[0]);
						case "getHeaderNames":
							return Collections.enumeration(requestHeaders.keySet());
						case "getParameterNames":
							return Collections.enumeration(parameters().keySet());
						case "getParameterMap":
							// The parameters come only from the query string, and a repeated name
							// keeps only its first value. With a servlet, getParameterMap holds
							// every value of a name, and a form-encoded POST body adds parameters
							// too.
							return parameters();
						case "getMethod":
							return this.method;
						case "getRequestURI":
							return path;
						case "getRequestURL":
							return new StringBuffer(url());
						case "getAttribute":
							return attributes.get((String) arguments[0]);
						case "setAttribute":
							attributes.put((String) arguments[0], arguments[1]);
							return null;
						case "getSession":
							return httpSession();
						// Any servlet method not listed here throws UnsupportedOperationException
						// in this stub, where a real servlet request would answer it.
						default:
							throw new UnsupportedOperationException("The stand-in request has no " + method.getName());
					}
				});
		return new IRequest() {

			@Override
			public String getBaseUrl() {
				return Modules.getPortalModule().getConfiguration().getStringProperty("baseUrl", "http://localhost/");
			}

			@Override
			public Object getNativeRequest() {
				return servletRequest;
			}

			/** The scheme, server, port and path of the portal's address (baseUrl). */
			@Override
			public String getScheme() {
				return java.net.URI.create(getBaseUrl()).getScheme();
			}

			@Override
			public String getServerName() {
				return java.net.URI.create(getBaseUrl()).getHost();
			}

			@Override
			public int getServerPort() {
				java.net.URI uri = java.net.URI.create(getBaseUrl());
				return uri.getPort() >= 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
			}

			@Override
			public String getContextPath() {
				String path = java.net.URI.create(getBaseUrl()).getPath();
				return path == null || path.equals("/") ? "" : path.replaceAll("/$", "");
			}

			@Override
			public String getParameter(String name) {
				return Request.this.getParameter(name);
			}

			@Override
			public Map<String, Object> getParameterMap() {
				return parameters();
			}

			@Override
			public String getHeader(String name) {
				return requestHeaders.get(name);
			}

			@Override
			public InputStream getInputStream() {
				return new ByteArrayInputStream(requestBody);
			}

			@Override
			public String getRequestURL() {
				return url();
			}

			@Override
			public String getRequestURI() {
				return path;
			}

			@Override
			public HttpSession getSession() {
				return httpSession();
			}

			@Override
			public void setAttribute(String name, Object value) {
				attributes.put(name, value);
			}

			@Override
			public Object getAttribute(String name) {
				return attributes.get(name);
			}
		};
	}

	@Override
	public IResponse getResponse() {
		HttpServletResponse servletResponse = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(proxy, method, arguments) -> {
					switch (method.getName()) {
						case "setHeader":
						// A repeated header name replaces the earlier value here, unlike the
						// servlet API, where addHeader adds a further value.
						case "addHeader":
							headers.put((String) arguments[0], (String) arguments[1]);
							return null;
						case "setContentType":
							contentType = (String) arguments[0];
							return null;
						// Both the writer and the output stream may be used on one response here,
						// and each call makes a new writer. A servlet response throws
						// IllegalStateException when the second of the two is asked for.
						case "getWriter":
							return new PrintWriter(body, true);
						case "getOutputStream":
							return outputStream();
						case "sendRedirect":
							sendRedirect((String) arguments[0]);
							return null;
						case "setStatus":
							status = (Integer) arguments[0];
							return null;
						default:
							throw new UnsupportedOperationException("The stand-in response has no " + method.getName());
					}
				});
		return new IResponse() {

			@Override
			public void setContentType(String type) {
				contentType = type;
			}

			@Override
			public Object getNativeResponse() {
				return servletResponse;
			}

			@Override
			public PrintWriter getWriter() {
				return new PrintWriter(body, true);
			}

			@Override
			public OutputStream getOutputStream() {
				return outputStream();
			}

			@Override
			public void setHeader(String name, String value) {
				headers.put(name, value);
			}

			@Override
			public void addHeader(String name, String value) {
				headers.put(name, value);
			}

			@Override
			public void sendRedirect(String location) {
				Request.this.sendRedirect(location);
			}
		};
	}

	/**
	 * Only the location and status 302 are kept here. No Location header is set, and a relative
	 * location is not made absolute as a servlet container would do.
	 */
	private void sendRedirect(String location) {
		redirect = location;
		status = 302;
	}

	private ServletOutputStream outputStream() {
		return new ServletOutputStream() {

			@Override
			public void write(int b) {
				bytes.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
	}

	/** The user of the session, when one is open, else the logged-on user of the data. */
	@Override
	public IAuthentication getAuthentication() {
		return new IAuthentication() {

			@Override
			public IUser getUser() {
				Object user = SESSION.get("com.galtefen.vdp.User");
				return user != null ? (IUser) user : Store.get().getLoggedOn();
			}

			@Override
			public void setUser(IUser user) {
				SESSION.put("com.galtefen.vdp.User", user);
			}
		};
	}
}

/* Stand-in for the host platform, which is not available here: the request the screens answer: the
 * launcher's request parameters (its query string) and a response kept in memory. The servlet
 * request and response answer the members the kit calls: the query string and parameters, headers
 * set, content type and writer. */
package standin;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Request implements IExecutionContext {

	private static Request current = new Request(null);

	private final String queryString;
	private final Map<String, String> headers = new LinkedHashMap<>();
	private final StringWriter body = new StringWriter();
	private String contentType;

	public Request(String queryString) {
		this.queryString = queryString;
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
		return body.toString();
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
							return null;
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
		};
	}

	@Override
	public IResponse getResponse() {
		HttpServletResponse servletResponse = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(proxy, method, arguments) -> {
					switch (method.getName()) {
						case "setHeader":
						case "addHeader":
							headers.put((String) arguments[0], (String) arguments[1]);
							return null;
						case "setContentType":
							contentType = (String) arguments[0];
							return null;
						case "getWriter":
							return new PrintWriter(body, true);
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
		};
	}
}

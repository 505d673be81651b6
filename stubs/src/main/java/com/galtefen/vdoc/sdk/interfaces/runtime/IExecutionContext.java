/* Stand-in for the host platform, which is not available here: what a request to the portal runs with: the request and its response. */
package com.galtefen.vdoc.sdk.interfaces.runtime;

import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

public interface IExecutionContext {

	IRequest getRequest();

	IResponse getResponse();

	/** The locale of the user the request runs for. */
	Locale getLocale();

	/** Who the request runs for. */
	IAuthentication getAuthentication();

	interface IAuthentication {

		IUser getUser();

		void setUser(IUser user);
	}

	interface IRequest {

		String getBaseUrl();

		/** The servlet request. */
		Object getNativeRequest();

		String getScheme();

		String getServerName();

		int getServerPort();

		/** The path of the portal's web application, such as /portal. */
		String getContextPath();

		String getParameter(String name);

		/** Each parameter's values (String[]). */
		Map<String, Object> getParameterMap();

		String getHeader(String name);

		/** The body sent. */
		InputStream getInputStream() throws IOException;

		String getRequestURL();

		String getRequestURI();

		HttpSession getSession();

		void setAttribute(String name, Object value);

		Object getAttribute(String name);
	}

	interface IResponse {

		void setContentType(String contentType);

		/** The servlet response. */
		Object getNativeResponse();

		PrintWriter getWriter() throws IOException;

		OutputStream getOutputStream() throws IOException;

		void setHeader(String name, String value);

		void addHeader(String name, String value);

		void sendRedirect(String location) throws IOException;
	}
}

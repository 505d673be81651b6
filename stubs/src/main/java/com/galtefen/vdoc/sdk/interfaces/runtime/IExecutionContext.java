/* Stand-in for the host platform, which is not available here: what a request to the portal runs with: the request and its response. */
package com.galtefen.vdoc.sdk.interfaces.runtime;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

public interface IExecutionContext {

	IRequest getRequest();

	IResponse getResponse();

	/** The locale of the user the request runs for. */
	Locale getLocale();

	interface IRequest {

		String getBaseUrl();

		/** The servlet request. */
		Object getNativeRequest();
	}

	interface IResponse {

		void setContentType(String contentType);

		/** The servlet response. */
		Object getNativeResponse();

		PrintWriter getWriter() throws IOException;
	}
}

/* Stand-in for the host platform, which is not available here: the site's handler of the request on hand: the site's addresses. */
package com.galtefen.easysite.ui.runtime;

import standin.Request;

public class ContextHandler {

	private final ExecutionContext executionContext = new ExecutionContext();

	public ExecutionContext getExecutionContext() {
		return executionContext;
	}

	/** The addresses of the site the request is on. */
	public static class ExecutionContext {

		/** The address of the sites: the portal's address (baseUrl) followed by easysite. */
		public String getBaseEasySiteUrl() {
			return Request.current().getRequest().getBaseUrl().replaceAll("/+$", "") + "/easysite";
		}

		/** The path of the site in that address: the request's path, without its last slash. */
		public String getSiteUri() {
			return Request.current().getRequest().getRequestURI().replaceAll("/+$", "");
		}
	}
}

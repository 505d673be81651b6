/* Stand-in for the host platform, which is not available here: what a request to the portal runs with: the request. */
package com.galtefen.vdoc.sdk.interfaces.runtime;

public interface IExecutionContext {

	IRequest getRequest();

	interface IRequest { String getBaseUrl(); }
}

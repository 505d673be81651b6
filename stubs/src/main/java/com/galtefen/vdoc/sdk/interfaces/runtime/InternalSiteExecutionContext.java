/* Stand-in for the host platform, which is not available here: the site's execution context as the site itself sees it, with its context handler. */
package com.galtefen.vdoc.sdk.interfaces.runtime;

public interface InternalSiteExecutionContext {

	/** The context handler of the request on hand (a ContextHandler of the site). */
	Object getInternalContextHandler();
}

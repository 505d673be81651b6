/* Stand-in for the host platform, which is not available here: writes the answer of a button that opens a new window. */
package com.galtefen.vdoc.sdk.interfaces.runtime;

import java.io.IOException;

public interface IRenderer {

	void doRender(IExecutionContext context) throws IOException;
}

/* Stand-in for the host platform, which is not available here: base of the editors of service connectors' settings. */
package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public abstract class BaseServiceConnectorEditor extends BaseConnectorEditor {

	private static final long serialVersionUID = 1L;

	/** The protocol URI of the element the service is set on, or null. */
	protected String getParentContextUri() {
		return getParentContext() instanceof IProtocolSupport ? ((IProtocolSupport) getParentContext()).getProtocolURI() : null;
	}
}

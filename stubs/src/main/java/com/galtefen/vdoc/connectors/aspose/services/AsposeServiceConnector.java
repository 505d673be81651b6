/* Stand-in for the host platform, which is not available here: the platform's own base of its Aspose services (the kit names it for its log only). */
package com.galtefen.vdoc.connectors.aspose.services;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnector;

public abstract class AsposeServiceConnector extends BaseServiceConnector<Object> {

	private static final long serialVersionUID = 1L;
}

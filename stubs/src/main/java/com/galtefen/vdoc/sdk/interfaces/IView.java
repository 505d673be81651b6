/* Stand-in for the host platform, which is not available here: a view: a definition of filters and columns on a scope. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IView extends IProtocolSupport {

	String getName();

	byte[] getXmlDefinition();

	IScopeContainer getScope();
}

/* Stand-in for the host platform, which is not available here: a view: a definition of filters and columns on a scope. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IView extends IElement {

	byte[] getXmlDefinition();

	IScopeContainer getScope();

	Object getNativeObject();
}

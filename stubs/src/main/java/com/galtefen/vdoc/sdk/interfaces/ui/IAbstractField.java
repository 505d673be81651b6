/* Stand-in for the host platform, which is not available here: a field of a document, as the SDK hands it. */
package com.galtefen.vdoc.sdk.interfaces.ui;

public interface IAbstractField {

	String getName();

	Object getValue();
}

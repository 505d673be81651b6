/* Stand-in for the host platform, which is not available here: a field of a document, as its components see it. */
package com.galtefen.vdp.ui.framework.document.fields;

import com.galtefen.vdp.ui.core.document.CoreDocument;

public interface IAbstractField extends com.galtefen.vdoc.sdk.interfaces.ui.IAbstractField {

	String getName();

	Object getValue();

	void setValue(Object value);

	/** The document the field belongs to. */
	CoreDocument getDocument();

	/** The document the field belongs to. */
	CoreDocument getAbstractDocument();
}

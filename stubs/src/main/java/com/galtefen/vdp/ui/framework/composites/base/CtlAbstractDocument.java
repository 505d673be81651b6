/* Stand-in for the host platform, which is not available here: a screen that shows a document. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

public class CtlAbstractDocument extends Navigator {

	private final CoreDocument document;

	public CtlAbstractDocument(CoreDocument document) {
		this.document = document;
	}

	public CoreDocument getDocument() {
		return document;
	}
}

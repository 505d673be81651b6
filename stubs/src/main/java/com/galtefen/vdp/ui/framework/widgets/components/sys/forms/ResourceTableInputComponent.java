/* Stand-in for the host platform, which is not available here: a form component showing the table field of a document. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreDocument;

public class ResourceTableInputComponent {

	private final CoreDocument document;
	private final String propertyName;
	private final String viewName;

	public ResourceTableInputComponent(CoreDocument document, String propertyName, String viewName) {
		this.document = document;
		this.propertyName = propertyName;
		this.viewName = viewName;
	}

	public CoreDocument getDocument() {
		return document;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getViewName() {
		return viewName;
	}
}

/* Stand-in for the host platform, which is not available here: the input component of a table field of a document: its rows. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent;

import java.util.ArrayList;
import java.util.List;

public class ResourceTableInputComponent extends BaseInputTableComponent {

	public ResourceTableInputComponent(AbstractField field) {
		super(field);
	}

	public CoreDocument getDocument() {
		return ((AbstractField) getField()).getDocument();
	}

	/** The view of the rows: the one named like the field. */
	public String getViewName() {
		return getPropertyName();
	}

	@Override
	public List<IResource> getRows() {
		return new ArrayList<>(getDocument().getResource().getLinkedResources(getPropertyName()));
	}
}

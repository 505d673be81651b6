/* Stand-in for the host platform, which is not available here: the selector of a field holding directory elements, resources or instances: one, or several for a collection property. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.Store;

public class SelectorInputComponent extends FieldInputComponent {

	public SelectorInputComponent(CoreField field) {
		super(field);
	}

	/** Elements, a text naming one by its protocol URI; a list for a collection property, else the first element. */
	@Override
	protected Object convert(Object value) {
		List<Object> elements = new ArrayList<>();
		for (Object item : value instanceof Collection ? (Collection<?>) value : value == null ? List.of() : List.of(value)) {
			elements.add(item instanceof String ? Store.get().byProtocolURI((String) item) : item);
		}
		if (getField().getProperty().isCollection()) {
			return elements;
		}
		return elements.isEmpty() ? null : elements.get(0);
	}

	@Override
	protected String kind() {
		return "selector";
	}
}

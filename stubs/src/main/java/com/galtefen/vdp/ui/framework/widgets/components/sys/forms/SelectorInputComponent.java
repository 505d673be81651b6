/* Stand-in for the host platform, which is not available here: the selector of a field holding directory elements, resources or instances: one, or several for a collection property. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.Store;

public class SelectorInputComponent extends FieldInputComponent {

	public SelectorInputComponent() {
	}

	public SelectorInputComponent(CoreField field) {
		super(field);
	}

	/** Elements, a text naming one by its protocol URI; a list for a collection property or a multiple selector (parameter multiple), else the first element. */
	@Override
	protected Object convert(Object value) {
		List<Object> elements = new ArrayList<>();
		for (Object item : value instanceof Collection ? (Collection<?>) value : value == null ? List.of() : List.of(value)) {
			elements.add(item instanceof String ? Store.get().byProtocolURI((String) item) : item);
		}
		if (getField() != null && getField().getProperty().isCollection() || "true".equals(getParameterString("multiple"))) {
			return elements;
		}
		return elements.isEmpty() ? null : elements.get(0);
	}

	/** The value as a list: the elements held, none when empty. */
	public List<Object> getValueAsList() {
		Object value = getValue();
		return value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value == null ? new ArrayList<>() : new ArrayList<>(List.of(value));
	}

	@Override
	protected String kind() {
		return "selector";
	}

	/** The selector's list is built again (its scope changed). */
	public void refreshSelectorPart() {
		com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().getRootNavigator().getMessages().add("refreshed the selector of " + getName());
	}
}

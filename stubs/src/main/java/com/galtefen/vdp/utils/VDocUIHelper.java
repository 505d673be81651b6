/* Stand-in for the host platform, which is not available here: the helper that adds fields to a screen: a field of the document shown by a component on a new line of a section. */
package com.galtefen.vdp.utils;

import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

import java.util.Map;

public class VDocUIHelper {

	/**
	 * Adds the field an XML "field" element defines (attributes name, label, mandatory) to the
	 * document, on a new line of the form; null when the element names no field.
	 */
	public static AbstractField createField(org.w3c.dom.Element fieldElement, AbstractDocument document, com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm form) {
		String name = fieldElement.getAttribute("name");
		if (name.isEmpty()) {
			return null;
		}
		AbstractField field = document.addAbstractField(new AbstractField(name));
		field.getDefaultWidget().setName(name);
		String label = fieldElement.getAttribute("label");
		CtlSection.Entry entry = new CtlSection.Entry(name, new com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText(label.isEmpty() ? name : label));
		entry.setMandatory("true".equals(fieldElement.getAttribute("mandatory")));
		entry.getWidgets().add(field.getDefaultWidget());
		form.addEntry(entry);
		return field;
	}

	/**
	 * Adds a field of that name to the document, shown by a new component of that class (its
	 * parameters given), on a new line of the section placed after the line given.
	 */
	public static AbstractField createFieldAfter(String name, CtlText label, String componentClassName, Map<String, ?> parameters, AbstractDocument document,
			ISection section, CtlSection.Entry after) {
		AbstractField field = new AbstractField(name);
		try {
			Widget widget = (Widget) Class.forName(componentClassName).getConstructor().newInstance();
			widget.setName(name);
			if (parameters != null) {
				widget.setParam(parameters);
			}
			field.setDefaultWidget(widget);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No component " + componentClassName, e);
		}
		document.addAbstractField(field);
		CtlSection.Entry entry = new CtlSection.Entry(name, label);
		entry.getWidgets().add(field.getDefaultWidget());
		if (section instanceof CtlSection) {
			((CtlSection) section).addEntryAfter(entry, after);
		}
		else if (section instanceof CtlSubSection) {
			((CtlSubSection) section).addEntryAfter(entry, after);
		}
		else {
			throw new IllegalArgumentException("The section " + section.getName() + " has no lines");
		}
		return field;
	}
}

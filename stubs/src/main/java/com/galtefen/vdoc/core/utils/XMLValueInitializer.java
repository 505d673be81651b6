/* Stand-in for the host platform, which is not available here: reads the initial value a field's XML definition gives. */
package com.galtefen.vdoc.core.utils;

import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

import org.w3c.dom.Element;

public class XMLValueInitializer {

	/** The text of the field element's "value" attribute, else of its "value" child element; null when it gives none. */
	public static Object getValue(IWorkflowModule module, Element fieldElement) {
		if (fieldElement.hasAttribute("value")) {
			return fieldElement.getAttribute("value");
		}
		Element value = com.galtefen.vdoc.sdk.utils.XMLUtils.selectChildElement(fieldElement, "value");
		return value == null ? null : value.getTextContent();
	}
}

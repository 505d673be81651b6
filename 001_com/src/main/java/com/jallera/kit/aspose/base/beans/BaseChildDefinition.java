package com.jallera.kit.aspose.base.beans;

import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.XMLUtil;
import com.jallera.kit.aspose.utils.ModelUtils;

import java.util.LinkedHashMap;

import org.w3c.dom.Element;

/**
 * class that is globally used as the base definition of a field containing child fields
 */
public class BaseChildDefinition extends BaseElement implements IContainerElement, IElement {

	/**
	 * element attribute
	 */
	public static final String ATTRIBUTE_CUSTOM = "custom";
	public static final String ATTRIBUTE_EXTENSION = "extension";

	private static final long serialVersionUID = 1L;

	/**
	 * the fields contained in the field
	 */
	protected LinkedHashMap<String, IElement> elements;

	/**
	 * the extension assigned to the list
	 */
	protected String extension;
	/**
	 * the custom XML element
	 */
	protected Element customElement;

	/**
	 * With a null element, the child map, extension and custom element all stay null, so callers
	 * of getElements must handle null.
	 */
	public BaseChildDefinition(Element pElement, int pIndex) {
		super(pElement, pIndex);

		if (pElement != null) {
			// collect the child fields, then the extension and the custom XML element
			this.elements = new LinkedHashMap<String, IElement>();
			// The LinkedHashMap keeps the child fields in the order fillElements adds them, and
			// that order is kept on iteration.
			ModelUtils.fillElements(pElement, this.elements);

			// The DOM returns an empty string for a missing attribute, so the extension is never
			// null once an element is given.
			this.extension = pElement.getAttribute(ATTRIBUTE_EXTENSION);
			this.customElement = XMLUtil.selectChildElement(pElement, ATTRIBUTE_CUSTOM);
		}
	}

	@Override
	public String getFieldName(String pElementName) {
		// Falls back to the given name when the child is unknown or has no field name; null or
		// empty input is returned unchanged.
		String result = pElementName;
		if (this.elements != null && StringUtils.isNotEmpty(pElementName)) {
			// retrieve the field definition
			IElement fieldDefinition = this.elements.get(pElementName);
			if (fieldDefinition != null && StringUtils.isNotEmpty(fieldDefinition.getFieldName())) {
				result = fieldDefinition.getFieldName();
			}
		}

		return result;
	}

	@Override
	public Element getCustomElement() {
		return this.customElement;
	}

	@Override
	public String getExtension() {
		return this.extension;
	}

	@Override
	public LinkedHashMap<String, IElement> getElements() {
		return this.elements;
	}
}

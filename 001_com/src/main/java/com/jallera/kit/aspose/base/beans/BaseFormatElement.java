package com.jallera.kit.aspose.base.beans;

import org.w3c.dom.Element;

/**
 * class that is globally used as the base definition of a field
 * containing format definition
 */
public class BaseFormatElement extends BaseElement {

	/**
	 * element attribute
	 */
	public static final String ATTRIBUTE_FORMAT = "format";

	private static final long serialVersionUID = 1L;

	/** format of the field */
	protected String format;

	public BaseFormatElement(String pName, String pFieldName, String pFormula, String pFormat, String pEmptyValue,
			int pIndex) {
		super(pName, pFieldName, pFormula, pEmptyValue, pIndex);
		this.format = pFormat;
	}

	public BaseFormatElement(Element pElement, int pIndex) {
		super(pElement, pIndex);

		// A null element leaves the format null, along with the fields inherited from BaseElement.
		if (pElement != null) {
			this.format = pElement.getAttribute(ATTRIBUTE_FORMAT);
		}
	}

	public String getFormat() {
		return this.format;
	}
}

package com.jallera.kit.aspose.base.beans;

import com.galtefen.vdoc.sdk.utils.StringUtils;

import org.w3c.dom.Element;

/**
 * class that is globally used as the base definition of a field
 */
public class BaseElement implements IElement {

	/**
	 * element attribute
	 */
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_FIELD_NAME = "fieldName";
	public static final String ATTRIBUTE_FORMULA = "formula";
	public static final String ATTRIBUTE_EMPTY = "emptyValue";

	private static final long serialVersionUID = 1L;

	/** name of the field */
	protected String name;

	/** field name in the component field collection */
	protected String fieldName;

	/** formula to calculate the value to be filled in the field */
	protected String formula;

	/** the value to return if the value is empty */
	protected String emptyValue;

	/**
	 * order of the field
	 */
	protected int index;

	public BaseElement(String pName, String pFieldName, String pFormula, String pEmptyValue, int pIndex) {
		this.name = pName;
		this.fieldName = pFieldName;
		this.formula = pFormula;
		this.emptyValue = pEmptyValue;
		this.index = pIndex;
	}

	/**
	 * With a null element every field stays null and index stays 0, whatever pIndex is.
	 */
	public BaseElement(Element pElement, int pIndex) {
		super();
		if (pElement != null) {
			// The DOM returns an empty string for missing attributes, so these fields are never
			// null when an element is given.
			this.name = pElement.getAttribute(ATTRIBUTE_NAME);
			this.fieldName = pElement.getAttribute(ATTRIBUTE_FIELD_NAME);
			this.formula = pElement.getAttribute(ATTRIBUTE_FORMULA);
			this.emptyValue = pElement.getAttribute(ATTRIBUTE_EMPTY);
			this.index = pIndex;
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getFieldName() {
		// Falls back to the name when fieldName is null or empty: name "amount" with fieldName ""
		// gives "amount".
		if (StringUtils.isNotEmpty(this.fieldName)) {
			return this.fieldName;
		}
		return this.name;
	}

	@Override
	public String getFormula() {
		return this.formula;
	}

	@Override
	public String getEmptyValue() {
		return this.emptyValue;
	}

	public int getIndex() {
		return this.index;
	}
}

package com.jallera.kit.aspose.base.beans;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;

/**
 * Interface used to contain several definition of attributes
 */
public interface IContainerElement extends Serializable {

	/**
	 * retrieve the field name for a field
	 * 
	 * @param pElementName
	 *            the name of the field to retrieve
	 * @return the field name
	 */
	public String getFieldName(String pElementName);

	/**
	 * retrieves the custom element of the table
	 * 
	 * @return the custom element
	 */
	public Element getCustomElement();

	/**
	 * retrieve the extension to use to customize the table behavior
	 * 
	 * @return the extension
	 */
	public String getExtension();

	/**
	 * retrieve the fields contained in the field
	 * 
	 * @return the fields
	 */
	public LinkedHashMap<String, IElement> getElements();
}

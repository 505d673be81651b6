package com.jallera.kit.aspose.base.beans;

import java.io.Serializable;

/**
 * interface used to define the globals methods of the fields
 */
public interface IElement extends Serializable {
	
	/**
	 * @return name of the field
	 */
	public String getName();
	
	/**
	 * @return field name in the component field collection
	 */
	public String getFieldName();

	/**
	 * @return formula to calculate the value to be filled in the field
	 */
	public String getFormula();
	
	/**
	 * @return the value to return if the value is empty 
	 */
	public String getEmptyValue();
}

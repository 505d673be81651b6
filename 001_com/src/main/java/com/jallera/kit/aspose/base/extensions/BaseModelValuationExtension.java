package com.jallera.kit.aspose.base.extensions;

import com.galtefen.vdoc.sdk.BaseSDKExtension;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.jallera.kit.aspose.bean.ModelDefinition;

import org.w3c.dom.Element;

/**
 * Definition of valuation extension
 *
 */
public class BaseModelValuationExtension extends BaseSDKExtension {

	/** unique identifier of the class */
	private static final long serialVersionUID = 1L;
	
	/** method to get evaluation extension for valuation of a table */
	public static final String METHOD_VALUATION_EXTENSION_EVALUATE_VALUES = "evaluateValues";
	/** method to get evaluation extension for valuation of a field */
	public static final String METHOD_VALUATION_EXTENSION_EVALUATE_VALUE = "evaluateValue";
	/** method to get evaluation extension for values of field or table */
	public static final String METHOD_VALUATION_EXTENSION_INNER_GET_EVALUATE_VALUE = "innerGetEvaluateValue";

	/**
	 * Checked and unchecked box characters used as the word values for true and false.
	 */
	public static final String BOOLEAN_TRUE_WORD_VALUE = "☒";
	public static final String BOOLEAN_FALSE_WORD_VALUE = "☐";

	/** the current resource */
	private IResource resource;

	/** the model definition of the valuation extension */
	private ModelDefinition modelDefinition;

	/**
	 * initialize the extension before treatment
	 *
	 * @param pResource
	 *            the current resource
	 * @param pModelDefinition
	 *            the model definition of the valuation extension
	 */
	public final void init(final IResource pResource, ModelDefinition pModelDefinition) {
		// The resource and model definition are assigned before the local init() hook runs, so
		// overrides can read them. Any failure, including one from init(), is rethrown as
		// SDKException.
		try {
			this.resource = pResource;
			this.modelDefinition = pModelDefinition;

			this.init();
		} catch (Exception e) {
			throw new SDKException(e);
		}
	}

	/**
	 * wrap the function to retrieve the default value
	 * 
	 * @param pResource
	 *            the resource
	 * @param pFieldName
	 *            the name of the field to evaluate
	 * @param pDefaultValue
	 *            the default value to return if the method does not return
	 *            anything
	 * @return the evaluate value
	 */
	public final Object innerGetEvaluateValue(final IResource pResource, final String pFieldName, final Object pDefaultValue) {
		// call the normal method
		Object rValue = this.getEvaluateValue(pResource, pFieldName);
		// if the value is the same as the static default field, then we should
		// return the default value passed in parameter
		if (rValue instanceof String && StringUtils.equals(BaseModelValuationExtension.class.getSimpleName(), (String) rValue)) {
			// The sentinel is matched exactly against "BaseModelValuationExtension". A subclass
			// returning its own class name, a non-String value or null is returned as is.
			return pDefaultValue;
		} else {
			return rValue;
		}
	}

	/**
	 * Retrieves the value of the field when you click on the refresh
	 * <p>
	 * To keep the default value, you should return the simple name of the
	 * BaseModelValuationExtension class. That will allow the Kit
	 * to use the default value.
	 * <p>
	 * <strong>Do not throw an exception in this method, you can return a
	 * default</strong>
	 * </p>
	 *
	 * @param pd
	 *            the resource on which the list field is used
	 * @param pFieldName
	 *            the name of the field to evaluate
	 * @return the field's value
	 */
	public Object getEvaluateValue(final IResource pd, final String pFieldName) {
		// Returning the sentinel makes innerGetEvaluateValue fall back to the caller's default
		// value.
		return BaseModelValuationExtension.class.getSimpleName();
	}

	/**
	 * localy initialize the extension before treatment
	 */
	public void init() {
		// nothing to do by default
	}

	/**
	 * retrieve the current resource
	 * 
	 * @return the current resource
	 */
	public final IResource getResource() {
		// Null until init has been called.
		return this.resource;
	}

	/**
	 * Indicates that the field will have to be re.evaluated when you click on
	 * the refresh button on the user interface
	 * <p>
	 * You should return true if you want that the method getEvaluateValue to be
	 * called to refresh the value of the field
	 * </p>
	 *
	 * @param pd
	 *            the parent resource of the parent field
	 * @param pFieldName
	 *            the name of the field to evaluate
	 * @return true if evaluation is true
	 * @see #getEvaluateValue(IResource, String)
	 */
	public boolean evaluateValue(final IResource pd, final String pFieldName) {
		// By default every field is re-evaluated on refresh.
		return true;
	}

	/**
	 * retrieves the custom element of the model
	 * 
	 * @return the custom element
	 */
	public Element getCustom() {
		// Null when no model definition was given; any failure while reading it is logged and also
		// gives null.
		try {
			return this.modelDefinition == null ? null : this.modelDefinition.getCustomElement();
		} catch (Exception e) {
			LOGGER.error(e);

			return null;
		}
	}

	/**
	 * Indicates that the list will have to be re.evaluated when you hit the
	 * refresh button on the user interface
	 * <p>
	 * You should return true if you want that the method getEvaluateValue to be
	 * called for each field
	 * </p>
	 *
	 * @param pd
	 *            the parent resource of the parent field
	 * @return true if re-evaluation of the table is allowed
	 * @see #getEvaluateValue(IResource, String)
	 */
	public boolean evaluateValues(final IResource pd) {
		// By default the whole list is re-evaluated on refresh.
		return true;
	}
}

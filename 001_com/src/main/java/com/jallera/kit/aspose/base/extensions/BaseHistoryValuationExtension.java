package com.jallera.kit.aspose.base.extensions;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.jallera.kit.aspose.bean.HistoryDefinition;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Definition of valuation extension
 *
 */
public class BaseHistoryValuationExtension extends BaseModelValuationExtension {

	/** method to get evaluation extension for valuation of a table */
	public static final String METHOD_VALUATION_EXTENSION_EVALUATE_VALUES = "evaluateValues";
	/** method to get evaluation extension for valuation of a field */
	public static final String METHOD_VALUATION_EXTENSION_EVALUATE_VALUE = "evaluateValue";
	/** method to get evaluation extension for values of field or table */
	public static final String METHOD_VALUATION_EXTENSION_INNER_GET_EVALUATE_VALUE = "innerGetEvaluateValue";

	/** method to get history actions of this table */
	public static final String METHOD_BASE_HISTORY_EVALUATION_EXTENSION_GET_HISTORY_ACTIONS = "getHistoryActions";

	/** unique identifier of the class */
	private static final long serialVersionUID = 1L;

	/** field name of the history valuation */
	private String historyValuationName;
	/** history definition of the valuation extension */
	private HistoryDefinition historyDefinition;

	/**
	 * initialize the extension before treatment
	 *
	 * @param pResource
	 *            the current resource
	 * @param pHistoryValuationName
	 *            field name of the history valuation
	 * @param pHistoryDefinition
	 *            history definition of the valuation extension
	 */
	public final void init(final IResource pResource, String pHistoryValuationName,
			HistoryDefinition pHistoryDefinition) {
		try {
			// super.init already calls init(), so an overriding init() runs twice: first with only
			// the resource set, then again after the history fields are assigned.
			super.init(pResource, null);
			this.historyDefinition = pHistoryDefinition;
			this.historyValuationName = pHistoryValuationName;
			this.init();
		} catch (Exception e) {
			// Any failure, including one thrown by an overriding init(), is rethrown as
			// SDKException.
			throw new SDKException(e);
		}
	}

	/**
	 * retrieve history action of the resource
	 * 
	 * @return the history actions
	 */
	public Collection<IResourceHistory.IEvent> getHistoryActions() {
		// Uses the resource set by init; before init it is null.
		return ValuationHelper.getHistoryActions(this.getResource());
	}

	/**
	 * retrieve field name of the history valuation
	 * 
	 * @return the field name of the history valuation
	 */
	public final String getHistoryValuationName() {
		return this.historyValuationName;
	}

	/**
	 * get history definition of the valuation extension
	 * 
	 * @return the history definition of the valuation extension
	 */
	public final HistoryDefinition getHistoryDefinition() {
		return this.historyDefinition;
	}

	@Override
	public final Element getCustom() {
		try {
			// Uses the history definition, not the model definition, which init always leaves
			// null. A failure is logged and gives null.
			return this.historyDefinition == null ? null : this.historyDefinition.getCustomElement();
		} catch (Exception e) {
			LOGGER.error(e);

			return null;
		}
	}

	/**
	 * wrap the function to retrieve the default value
	 * 
	 * @param pEvent
	 *            current event of the resource's history
	 * @param pFieldName
	 *            the name of the field to evaluate
	 * @param pDefaultValue
	 *            the default value to return if the method does not return
	 *            anything
	 * @return the evaluate value
	 */
	public final Object innerGetEvaluateValue(IResourceHistory.IEvent pEvent, final String pFieldName,
			final Object pDefaultValue) {
		// call the normal method
		Object rValue = BaseHistoryValuationExtension.this.getEvaluateValue(pEvent, pFieldName);
		// if the value is the same as the static default field, then we should
		// return the default value passed in parameter
		if (rValue instanceof String
				&& StringUtils.equals(BaseHistoryValuationExtension.class.getSimpleName(), (String) rValue)) {
			// The sentinel is this class's simple name, "BaseHistoryValuationExtension", matched
			// exactly. The parent's sentinel or a subclass's own name does not match and is
			// returned as a value. A null result is returned as null, not replaced by the default.
			return pDefaultValue;
		}

		return rValue;
	}

	/**
	 * Final and inert, so subclasses can only customise the IEvent overloads. The resource-based
	 * hooks of the parent never yield a value here.
	 */
	@Override
	public final Object getEvaluateValue(final IResource pd, final String pFieldName) {
		return null;
	}

	/**
	 * Retrieves the value of the field when you click on the refresh
	 * <p>
	 * To keep the default value, you should return the simple name of the
	 * BaseHistoryValuationExtension class. That will allow the
	 * Kit to use the default value.
	 * <p>
	 * <strong>Do not throw an exception in this method, you can return a
	 * default</strong>
	 * </p>
	 * 
	 * @param pEvent
	 *            current event of the resource's history
	 * @param pFieldName
	 *            the name of the field to evaluate
	 * @return the field's value
	 */
	public Object getEvaluateValue(final IResourceHistory.IEvent pEvent, final String pFieldName) {
		// return the class name as the default value
		return BaseHistoryValuationExtension.class.getSimpleName();
	}

	/**
	 * Final and always false, so a history valuation is never re-evaluated through the
	 * resource-based hook.
	 */
	@Override
	public final boolean evaluateValue(final IResource pd, final String pFieldName) {
		return false;
	}

	/**
	 * Indicates that the field will have to be re.evaluated when you click on
	 * the refresh button on the user interface
	 * <p>
	 * You should return true if you want that the method getEvaluateValue to be
	 * called to refresh the value of the field
	 * </p>
	 *
	 * @param pEvent
	 *            current event of the resource's history
	 * @param pFieldName
	 *            the name of the field to evaluate
	 * @return true if evaluation is true
	 * @see #getEvaluateValue(IResourceHistory.IEvent, String)
	 */
	public boolean evaluateValue(final IResourceHistory.IEvent pEvent, final String pFieldName) {
		// By default every field is re-evaluated for each history event.
		return true;
	}

	/**
	 * Final and always false; the list decision is made by evaluateValues(IEvent) instead.
	 */
	@Override
	public final boolean evaluateValues(final IResource pd) {
		return false;
	}

	/**
	 * Indicates that the list will have to be re.evaluated when you hit the
	 * refresh button on the user interface
	 * <p>
	 * You should return true if you want that the method getEvaluateValue to be
	 * called for each field
	 * </p>
	 *
	 * @param pEvent
	 *            current event of the resource's history
	 * @return true if re-evaluation of the table is allowed
	 * @see #getEvaluateValue(IResourceHistory.IEvent, String)
	 */
	public boolean evaluateValues(final IResourceHistory.IEvent pEvent) {
		// By default the list is re-evaluated for every history event.
		return true;
	}
}

package com.jallera.kit.aspose.base.extensions;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.jallera.kit.aspose.bean.ViewDefinition;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Definition of valuation extension
 *
 */
public class BaseViewValuationExtension extends BaseModelValuationExtension {

	/** unique identifier of the class */
	private static final long serialVersionUID = 1L;

	/** method to get view resources of this table */
	public static final String METHOD_BASE_VIEW_EVALUATION_EXTENSION_GET_VIEW_RESOURCES = "getViewResources";

	/** field name of the view valuation */
	private String viewValuationName;
	/** view definition of the valuation extension */
	private ViewDefinition viewDefinition;

	/**
	 * initialize the extension before treatment
	 *
	 * @param pResource
	 *            the current resource
	 * @param pViewValuationName
	 *            field name of the view valuation
	 * @param pViewDefinition
	 *            view definition of the valuation extension
	 */
	public final void init(final IResource pResource, String pViewValuationName, ViewDefinition pViewDefinition) {
		try {
			this.viewDefinition = pViewDefinition;
			this.viewValuationName = pViewValuationName;
			// super.init calls init(), once the view definition and name are set.
			super.init(pResource, null);
		} catch (Exception e) {
			throw new SDKException(e);
		}
	}

	/**
	 * retrieve view resources of the resource
	 * 
	 * @return the view resources
	 */
	public Collection<IResource> getViewResources() {
		// Stays null, not empty, when no resource is set, so callers must check for null.
		Collection<IResource> viewResources = null;
		if (this.getResource() != null) {
			String viewFieldName = this.getViewValuationName();
			// When a view definition is present, its field name takes precedence over the view
			// valuation name.
			if(getViewDefinition() != null) {
				viewFieldName = getViewDefinition().getFieldName();
			}
			viewResources = ValuationHelper.getViewResources(this.getResource(), viewFieldName);
		}
		return viewResources;
	}

	/**
	 * retrieve field name of the view valuation
	 * 
	 * @return the field name of the view valuation
	 */
	public final String getViewValuationName() {
		return this.viewValuationName;
	}

	/**
	 * get view definition of the valuation extension
	 * 
	 * @return the view definition of the valuation extension
	 */
	public final ViewDefinition getViewDefinition() {
		return this.viewDefinition;
	}

	@Override
	public final Element getCustom() {
		try {
			// Uses the view definition, not the model definition, which init always leaves null. A
			// failure is logged and gives null.
			return this.viewDefinition == null ? null : this.viewDefinition.getCustomElement();
		} catch (Exception e) {
			LOGGER.error(e);

			return null;
		}
	}

}

package com.jallera.kit.aspose.base.extensions;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.bean.TableDefinition;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Definition of valuation extension
 *
 */
public class BaseResourceValuationExtension extends BaseModelValuationExtension {

	/** unique identifier of the class */
	private static final long serialVersionUID = 1L;

	/** method to get resources of this table */
	public static final String METHOD_BASE_RESOURCE_EVALUATION_EXTENSION_GET_RESOURCES = "getResources";

	/** field name of the valuation */
	private String valuationName;
	/** table definition of the valuation extension */
	private TableDefinition tableDefinition;

	/**
	 * initialize the extension before treatment
	 *
	 * @param pResource
	 *            the current resource
	 * @param pValuationName
	 *            field name of the valuation
	 * @param pTableDefinition
	 *            table definition of the valuation extension
	 */
	public final void init(final IResource pResource, String pValuationName, TableDefinition pTableDefinition) {
		try {
			this.tableDefinition = pTableDefinition;
			this.valuationName = pValuationName;
			// super.init calls init(), once the table definition and valuation name are set.
			super.init(pResource, null);
		} catch (Exception e) {
			throw new SDKException(e);
		}
	}

	/**
	 * retrieve the table resources of the resource
	 * 
	 * @return the table resources
	 */
	@SuppressWarnings("unchecked")
	public Collection<IResource> getResources() {
		if (this.getResource() != null) {
			String tableFieldName = this.getValuationName();
			// When a table definition is present, its field name takes precedence over the
			// valuation name.
			if (getTableDefinition() != null) {
				tableFieldName = getTableDefinition().getFieldName();
			}
			Object oResources = this.getResource().getValue(tableFieldName);
			// Collection values are cast element by element to IResource. Any other value, such as
			// a single resource, first goes through createList.
			if (oResources instanceof Collection) {
				return CollectionUtils.cast((Collection<Object>) oResources, IResource.class);
			} else {
				return CollectionUtils.cast(CollectionUtils.createList(oResources), IResource.class);
			}
		} else {
			// Without a resource an empty list is returned, never null; getViewResources returns
			// null in that case.
			return new ArrayList<IResource>();
		}
	}

	/**
	 * retrieve field name of the valuation
	 * 
	 * @return the field name of the valuation
	 */
	public final String getValuationName() {
		return this.valuationName;
	}

	/**
	 * get table definition of the valuation extension
	 * 
	 * @return the table definition of the valuation extension
	 */
	public final TableDefinition getTableDefinition() {
		return this.tableDefinition;
	}

	@Override
	public final Element getCustom() {
		try {
			// Uses the table definition, not the model definition, which init always leaves null.
			// A failure is logged and gives null.
			return this.tableDefinition == null ? null : this.tableDefinition.getCustomElement();
		} catch (Exception e) {
			LOGGER.error(e);

			return null;
		}
	}

}

/*
 * Presets a database selector field on a process document when its query yields exactly one match.
 * For a process resource, it reads the target field from the service definition and looks it up in
 * the document. It goes on only if that field's default component is a database selector backed by
 * an ExtendedQuerySelectorProvider. A single result is stored as one resource for a single
 * selector, or as a collection for a multiple selector. Any other count stores an empty list.
 * Non-process resources are left unchanged, and the method returns 1 when it finishes.
 */
package com.jallera.kit.connectors.services.init;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnector;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.ui.form.components.MultipleDatabaseSelectorComponent;
import com.jallera.kit.ui.form.components.SingleDatabaseSelectorComponent;
import com.jallera.kit.ui.form.components.base.BaseDatabaseSelectorComponent;
import com.jallera.kit.ui.providers.selectors.ExtendedQuerySelectorProvider;
import com.jallera.kit.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * Specific implementation of a BaseServiceConnector. This class is
 * responsible for the custom code associated with the "InitDatabaseComponentService"
 * connector.
 *
 */
public class InitDatabaseComponentService extends BaseServiceConnector {

	private static final Logger LOG = Logger.getLogger(InitDatabaseComponentService.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galtefen.vdoc.sdk.interfaces.IServiceConnector#execute(com.galtefen
	 * .vdoc.sdk.interfaces.IContext, int, java.lang.String, org.w3c.dom.Element)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int execute(IContext context, int eventType, String eventName, Element customElement) throws Exception {
		
		// Only process resources carry a CoreDocument. For any other resource type the method goes
		// straight to returning 1.
		if(this.getResource() instanceof ProcessResource) {
			
		CoreDocument coreDocument = ((ProcessResource)this.getResource()).getDocument();
		
		IProperty databaseComponentProperty = (IProperty) this.getServiceDefinition().getValue(InitDatabaseComponentServiceEditor.FIELD_DATABASE_COMPONENT_NAME);
		// Validate.notNull throws IllegalArgumentException when no field is configured, so the run
		// fails instead of quietly doing nothing.
		Validate.notNull(databaseComponentProperty, "The 'databaseComponentName' argument should not be null.");

		AbstractField databaseAbstractField = coreDocument.getAbstractFieldByName(databaseComponentProperty.getName());
		// Each check guards the casts below. A missing field, a component of another kind, a null
		// XML selector or another provider type makes this step a no-op and leaves the field
		// unchanged.
		if (databaseAbstractField != null && databaseAbstractField.getDefaultComponent() instanceof BaseDatabaseSelectorComponent && ((BaseDatabaseSelectorComponent)databaseAbstractField.getDefaultComponent()).getXMLSelector() != null && ((BaseDatabaseSelectorComponent)databaseAbstractField.getDefaultComponent()).getXMLSelector().getProvider() instanceof ExtendedQuerySelectorProvider) {
			BaseDatabaseSelectorComponent baseDatabaseSelectorComponent = (BaseDatabaseSelectorComponent)databaseAbstractField.getDefaultComponent();
			ExtendedQuerySelectorProvider provider = (ExtendedQuerySelectorProvider)((BaseDatabaseSelectorComponent)databaseAbstractField.getDefaultComponent()).getXMLSelector().getProvider();
			// Only the items returned by getItems(0, 6) are examined, which is enough for the size
			// test below to tell one match from several.
			Collection<IResource> objets = CollectionUtils.cast(provider.getQueryResult().getItems(0, 6), IResource.class);
			// The field is preset only with exactly one match. For example, a query giving two
			// rows falls to the else branch and sets the field to an empty list.
			if (CollectionUtils.isNotEmpty(objets) && objets.size() == 1) {
				// Both branches store the value in byte form through ConverterUtils.toBytes. A
				// selector that is neither single nor multiple gets no value.
				if(baseDatabaseSelectorComponent instanceof SingleDatabaseSelectorComponent) {
					IResource singleValue = objets.iterator().next();
					databaseAbstractField.setValue(ConverterUtils.toBytes(singleValue));					
				} else if(baseDatabaseSelectorComponent instanceof MultipleDatabaseSelectorComponent) {					
					databaseAbstractField.setValue(ConverterUtils.toBytes(objets));
				}
			} else {
				databaseAbstractField.setValue(ConverterUtils.toBytes(new ArrayList<>()));
			}
		}
		
		}
		
    	return 1;
	}

}

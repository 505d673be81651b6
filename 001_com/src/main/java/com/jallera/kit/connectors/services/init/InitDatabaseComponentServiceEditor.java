package com.jallera.kit.connectors.services.init;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnectorEditor;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.utils.Logger;

/**
 * Specific implementation of a BaseServiceConnectorEditor. This class is
 * responsible for the custom code associated with the "InitDatabaseComponentService"
 * connector.
 *
 */
public class InitDatabaseComponentServiceEditor extends BaseServiceConnectorEditor {

	private static final Logger LOG = Logger.getLogger(InitDatabaseComponentServiceEditor.class);

	public static final String FIELD_DATABASE_COMPONENT_NAME = "fldDatabaseComponent";

	@Override
	public boolean onAfterLoad() {

		String parentContextUri = getParentContextUri();
		SelectorField selectorField = (SelectorField) getResourceController().getDefaultWidget(FIELD_DATABASE_COMPONENT_NAME);
		// Scopes the property picker to the parent context URI. The chosen property's name is
		// later looked up on the document by InitDatabaseComponentService.
		selectorField.getParameters().put("scope", parentContextUri);

		return super.onAfterLoad();
	}
}

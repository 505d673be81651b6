package com.jallera.kit.connectors.services.md.base;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnector;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.wellavan.document.ExtendedLibraryClient;
import com.wellavan.document.client.LibraryClient;

import org.wellavan.document.common.beans.ExtendedWellavanDocumentItem;

/**
 * Base for library services. It works out the parent element id from the service definition
 * according to the configured choice.
 */
public abstract class ExtendedServiceConnector extends BaseServiceConnector<LibraryClient> {

	/** Library client */
	protected ExtendedLibraryClient extendedLibraryClient;
	
    /**
     * Extract the parent element id according to the configured parent element choice
     * @param context
     * @param resource
     * @return the parent element id, or null if no choice applies
     */
    protected String extractFileParentId(IContext context, IResource resource) {
        // A missing choice gives null. So do fromRootElement and any unknown value, which fall to
        // the default branch.
        String option = (String) this.getServiceDefinition().getValue(ExtendedServiceConnectorEditor.FIELD_PARENT_ELEMENT_CHOICES);
        if (option == null){
            return null;
        }
        String parentId = null;
        switch (option) {
            case ExtendedServiceConnectorEditor.OPTION_FROM_LOCATION:
                parentId = getParenIdFromLocation();
                break;
            case ExtendedServiceConnectorEditor.OPTION_FROM_VALUE:
                parentId = getParentFromValue(context);
                break;
            case ExtendedServiceConnectorEditor.OPTION_FROM_FIELD:
                parentId = getParentFromField(resource);
                break;
            default:
                break;
        }
        return parentId;
    }


    /**
     * Parent element id read from the configured resource field
     * @return the parent element id, or null
     */
    protected String getParentFromField(IResource resource) {
        // Récupération du champs représentant le chemin du sous dossier
        String parentId = null;
        // The setting holds a property, and that property's name is used to read the value from
        // the processed resource.
        IProperty property = (IProperty) this.getServiceDefinition().getValue(ExtendedServiceConnectorEditor.FIELD_PARENT_ELEMENT_FIELD);
        if (property == null){
            return parentId;
        }
        Object value = resource.getValue(property.getName());
        // Only a String or an ExtendedWellavanDocumentItem yields an id. A null value or any other
        // type returns null.
        if (value instanceof String) {
            parentId = (String) value;
        } else if (value instanceof ExtendedWellavanDocumentItem){
            parentId =((ExtendedWellavanDocumentItem) value).getId();
        }
        return parentId ;
    }

    /**
     * Parent element id computed from the configured value
     * @return the parent element id
     */
    protected abstract String getParentFromValue(IContext context);


    /**
     * Parent element id from the selected location
     * @return the parent element id, or null
     */
    protected String getParenIdFromLocation () {
        // Récupération de l'objet représentant le chemin du sous dossier
        String parentId = null;
        Object value = this.getServiceDefinition().getValue(ExtendedServiceConnectorEditor.FIELD_PARENT_ELEMENT_SELECTOR);
        // Same rule as for the field option: a String is used as is, a document item gives its id,
        // anything else gives null.
        if (value instanceof String) {
            parentId = (String) value;
        } else if (value instanceof ExtendedWellavanDocumentItem){
            parentId =((ExtendedWellavanDocumentItem) value).getId();

        }
        return parentId ;
    }

	/**
	 * Return the library client
	 * @return the extendedLibraryClient
	 */
	protected ExtendedLibraryClient getClient() {
		// This class never assigns the field; it stays null unless a subclass sets it.
		return extendedLibraryClient;
	}

}

/*
 * Maps connector connection definitions to and from protocol URI suffixes through the connector
 * manager: the short suffix is the definition's id as a string, the long suffix is its name, and
 * no parent object is given.
 */
package com.jallera.kit.protocols;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.core.protocols.AbstractProtocolUriExtension;

/**
 *            This class is used to provide handling of protocol URIs for
 *            connection definitions.
 */
public class ExtendedConnectionDefinitionProtocolUri extends
        AbstractProtocolUriExtension<ConnectionDefinition, Object> {

    /**
     * Resolves the id string that getObjectShortSuffix produces.
     */
    public ConnectionDefinition getObjectByShortSuffix(String shortValue) {
        ConnectionDefinition connection = VDocManagers.getConnectorManager().getConnectionDefinition(shortValue);
        return connection;
    }

    public String getObjectShortSuffix(ConnectionDefinition connection) {
        // A definition without an id has no short suffix.
        return connection.getId() != null ? connection.getId().toString() : null;
    }

    /**
     * The container argument is not used, so names are looked up across all connection
     * definitions.
     */
    public ConnectionDefinition getObjectByLongSuffix(Object databaseContainer, String longValue) {
        ConnectionDefinition connection = VDocManagers.getConnectorManager().getConnectionDefinitionByName(longValue);
        return connection;
    }

    public String getObjectLongSuffix(ConnectionDefinition connection) {
        return connection.getName();
    }

    /**
     * The label is the name in every language.
     */
    public String getObjectDisplayLabel(
            ConnectionDefinition connection, String lang) {
        return connection.getName();
    }

    /**
     * Connection definitions have no parent object here.
     */
    public Object getParentObject(ConnectionDefinition connection) {
        return null;
    }

}

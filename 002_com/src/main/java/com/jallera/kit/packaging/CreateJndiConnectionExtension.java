package com.jallera.kit.packaging;

import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;

import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * This extension creates a jndi connection definition
 * <p/>
 * Accepts parameter:<br/>
 * <ul>
 * <li>systemName - the connection system name</li>
 * <li>label - the connection label</li>
 * <li>categoryName - the category name</li>
 * <li>organizationUri - the organization protocol uri</li>
 * <li>jndiName - the jndi external object name</li>
 * <li>description - the definition description</li>
 * </ul>
 */
public class CreateJndiConnectionExtension extends BaseTaskExtension {

    /**
     * Every failure, a blank mandatory parameter included, is caught below, rolled back,
     * logged and rethrown to the caller.
     */
    protected void execute(Map<String, String> parameters) throws Exception {
        try {
            final String systemName = Validate.notBlank(parameters.get("systemName"), "systemName is mandatory");
            final String label = Validate.notBlank(parameters.get("label"), "label is mandatory");
            final String categoryName = Validate.notBlank(parameters.get("categoryName"), "categoryName is mandatory");
            final String organizationUri = Validate.notBlank(parameters.get("organizationUri"), "organizationUri is mandatory");
            final String jndiName =     Validate.notBlank(parameters.get("jndiName"), "jndiName is mandatory");
            // Description is optional and may be stored as null.
            final String description = parameters.get("description");

            // An existing definition with the same system name makes the task a no-op, so a rerun
            // keeps that definition's label, organization and JNDI name.
            final IConnectionDefinition definition = getPortalModule().getConnectionDefinition(getDirectoryModule().getSysadminContext(), systemName);
            if (null != definition) {
                // ignore operation if connection exists
                return;
            }
            TransactionHelper.beginTransaction();
            final ConnectionDefinition newDefinition = new ConnectionDefinition(categoryName);
            newDefinition.setName(systemName);
            newDefinition.setLabel(label);
            newDefinition.setOrganization((IOrganization) getDirectoryModule().getElementByProtocolURI(organizationUri));
            newDefinition.setDescription(description);
            // The JNDI name is stored as the definition value keyed "jndiName".
            newDefinition.setValue("jndiName", jndiName);
            newDefinition.save();
            TransactionHelper.commitTransaction();
        } catch(Exception e) {
            TransactionHelper.rollbackTransaction();
            getLogger().error(e);
            throw e;
        }
    }
}

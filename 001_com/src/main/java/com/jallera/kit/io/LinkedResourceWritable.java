/*
 * Adapts a linked resource, used for each element of a linked resource collection, to the row
 * logic of BaseResourceWritable. The constructor passes that logic the parent workflow instance,
 * the linked resource and a parent sheet name. The overrides supply the descriptive values it asks
 * for: the definition's protocol URI and name, the resource's name and a fixed type name.
 */
package com.jallera.kit.io;

import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.ExportWriter;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;
import com.jallera.kit.io.base.BaseResourceWritable;

public class LinkedResourceWritable extends BaseResourceWritable {
    public LinkedResourceWritable(ExcelExportWriterConfiguration configuration, ExportWriter<ExcelWritable> writer, String outputFolder, IWorkflowInstance workflowInstance, ILinkedResource linkedResource, String parentSheetName) {
        super(configuration, writer, outputFolder, workflowInstance, linkedResource, parentSheetName);
    }
    
    @Override
    protected String getLinkedResourceDefinitionProtocolURI() {
        return this.resource.getDefinition().getProtocolURI(true);
    }

    @Override
    protected String getLinkedResourceDefinitionName() {
        return this.resource.getDefinition().getName();
    }

    @Override
    protected String getLinkedResourceType() {
        // The simple class name, so the value is exactly ILinkedResource.
        return ILinkedResource.class.getSimpleName();
    }

    @Override
    protected String getLinkedResourceName() {
        return this.resource.getName();
    }
}

/*
 * Exports one workflow instance as a sheet record by filling the base class's four hooks. The
 * first instance argument becomes the base's parent, whose id is written in the parent column,
 * while linkedResource becomes the exported record. The definition columns come from that record's
 * workflow, the type column is the interface's simple name, and the record name is the instance
 * name.
 */
package com.jallera.kit.io;

import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.ExportWriter;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;
import com.jallera.kit.io.base.BaseResourceWritable;

public class WorkflowInstanceWritable extends BaseResourceWritable {

    public WorkflowInstanceWritable(ExcelExportWriterConfiguration configuration, ExportWriter<ExcelWritable> writer, String outputFolder, IWorkflowInstance workflowInstance,
                                    IWorkflowInstance linkedResource, String parentSheetName) {
        // The second IWorkflowInstance argument is stored as resource, which is why the casts
        // below hold.
        super(configuration, writer, outputFolder, workflowInstance, linkedResource, parentSheetName);
    }

    @Override
    protected String getLinkedResourceDefinitionProtocolURI() {
        // This is the URI of the instance's workflow, not of the instance itself, which
        // sys_resource already writes.
        return ((IWorkflowInstance) resource).getWorkflow().getProtocolURI(true);
    }

    @Override
    protected String getLinkedResourceDefinitionName() {
        return ((IWorkflowInstance) resource).getWorkflow().getName();
    }

    @Override
    protected String getLinkedResourceType() {
        // This yields the text "IWorkflowInstance" for the childType header of sys_definition.
        return IWorkflowInstance.class.getSimpleName();
    }

    @Override
    protected String getLinkedResourceName() {
        return resource.getName();
    }
}

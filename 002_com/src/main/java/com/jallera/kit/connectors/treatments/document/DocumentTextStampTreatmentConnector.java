/*
 * Stamps text onto a PDF held in a workflow attachment field and writes the result into another
 * attachment field, as a workflow treatment step. execute takes the first source attachment
 * through getInputAttachment and replaces the target field with a fresh empty attachment through
 * buildOutputAttachment. It then passes the streams with the text, colour, font, encoding, size,
 * position, rotation and opacity settings to AsposeUtils.addTextStamp. After stamping, the output
 * size is refreshed from the file on disk and the attachment is saved with a system context. The
 * finally block releases the library module and closes the streams on every path.
 */
package com.jallera.kit.connectors.treatments.document;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.utils.AsposeUtils;
import com.jallera.kit.utils.StreamUtils;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * Treatment that applies a text stamp on PDF document(s)
 */
public class DocumentTextStampTreatmentConnector  extends BaseTreatmentConnector {

    private static final Logger LOG = Logger.getLogger(DocumentTextStampTreatmentConnector.class);

    /**
     * {@inheritDoc}
     */
    public int execute(IContext inContext, IWorkflowInstance inWorkflow, ITaskInstance inTask, Element inData) {
        // input/output streams
        InputStream lIs = null;
        OutputStream lOs = null;

        InputStream lIsImg = null;

        // Acquired outside the try so the finally block can release it on every path.
        ILibraryModule lModule = Modules.getLibraryModule();
        try {
            // setup a system context
            IContext lSysContext = getDirectoryModule().getSysadminContext();
            // Must run before addTextStamp; it receives the configuration folder under the
            // platform's default storage.
            AsposeUtils.initialize(Constants.DEFAULT_STORAGE +"/custom/configuration/");
            // get input attachment
            IAttachment lInput = getInputAttachment(inWorkflow, ConnectorDocumentConsts.Fields.TextStamp.SOURCE_ATTACHMENT);
            // check parameter
            if (lInput == null) {
                // A null here covers an unset source field, a non-collection value and an empty
                // collection alike.
                throw new SDKException(getStaticString(ConnectorDocumentConsts.Messages.TextStamp.SOURCE_FILE_NOT_FOUND));
            } else if (!StringUtils.endsWithIgnoreCase(lInput.getName(), ConnectorDocumentConsts.FileExtensions.PDF)) {
                throw new SDKException(getStaticString(ConnectorDocumentConsts.Messages.TextStamp.SOURCE_FILE_NOT_SUPPORTED));
            }
            // get the input stream
            lIs = lInput.getInputStream();

            // get the output attachment
            IAttachment lOutput = buildOutputAttachment(inWorkflow, ConnectorDocumentConsts.Fields.TextStamp.TARGET_ATTACHMENT,
                                lInput.getName());
            // check parameter
            if (lOutput == null) {
                throw new SDKException(getStaticString(ConnectorDocumentConsts.Messages.TextStamp.TARGET_FILE_NOT_FOUND));
            } else if (!StringUtils.endsWithIgnoreCase(lOutput.getName(), ConnectorDocumentConsts.FileExtensions.PDF)) {
                // The target carries the source name, which already ended in .pdf; this reads back
                // the name the created attachment reports.
                throw new SDKException(getStaticString(ConnectorDocumentConsts.Messages.TextStamp.TARGET_FILE_NOT_SUPPORTED));
            }
            lOs = lOutput.getOutputStream();

            String  lText = (String) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.TextStamp.TEXT);
            // Stored as hexadecimal digits without a leading #, which is prepended before
            // Color.decode, so FF0000 gives red (255, 0, 0).
            String  lColor= (String) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.TextStamp.COLOR);
            String  lFontType = (String) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.TextStamp.FONT_TYPE);
            Integer lFontSize = (Integer) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.TextStamp.SIZE);
            // get the parameters
            Float lOriginX = (Float) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.TextStamp.ORIGIN_X);
            Float lOriginY = (Float) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.TextStamp.ORIGIN_Y);
            // Scaled from a stored percentage, so 25 becomes 0.25.
            Float lOpacity = (Float) (((Float) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.TextStamp.OPACITY)) / 100);
            // Holds one of the editor's keys: 1 for the first page only or -1 for all pages,
            // passed unchanged to addTextStamp.
            Integer lAffectedPages = (Integer) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.TextStamp.PAGES);
            Float lRotation = (Float) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.TextStamp.ROTATION);
            // Each numeric setting is unboxed in the call below, so a missing value throws a
            // NullPointerException and ends in a return of 0.
            String lEncodingType = (String) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.TextStamp.ENCODING_TYPE);
                 // add text to PDF
                 AsposeUtils.addTextStamp(lAffectedPages.intValue(),lIs, lOs,
                   lText, Color.decode('#'+lColor),lFontType,lEncodingType,
                   lFontSize.intValue(),
                   lOriginX.floatValue(),lOriginY.floatValue(),
                   lRotation.floatValue(),lOpacity.floatValue());

                 // refresh the data base size of the attachment
                 ((DBFile) lOutput).setSize(new File(((DBFile) lOutput).getPhysicalPath()).length());
                 // save the attachment
                 lOutput.save(lSysContext);

        } catch (Exception e) {
            // Every failure, including the SDKException raised by the attachment checks, is only
            // logged here and reported as 0, so its message does not reach the caller.
            LOG.error(e);
            return 0;
        } finally {
            // release the module and close the streams
            Modules.releaseModule(lModule);
            StreamUtils.closeSafe(lIs, lOs,lIsImg);
        }

        // Reached only after the stamped file has been saved.
        return 1;
    }

    /**
     * @param inWorkflow
     * @param inAttFieldName
     * @return the first attachment of the field
     */
    private IAttachment getInputAttachment(IWorkflowInstance inWorkflow, String inAttFieldName) {
        // get the property defined in the field
        Object lTempPropertyObject = getTreatmentDefinition().getValue(inAttFieldName);
        // Returns null rather than throwing when the field is unset or is not a property.
        if (!(lTempPropertyObject instanceof IProperty)) {
            return null;
        }

        // get the value of the property
        Object lTempAttachmentsObject = inWorkflow.getValue(((IProperty) lTempPropertyObject).getName());
        // Null or any non-collection value in the workflow gives null.
        if (!(lTempAttachmentsObject instanceof Collection<?>)) {
            return null;
        }

        Collection<IAttachment> lAttachments = CollectionUtils.cast(lTempAttachmentsObject, IAttachment.class);
        // An empty collection gives null. Otherwise only the first attachment in iteration order
        // is used.
        if (CollectionUtils.isEmpty(lAttachments)) {
            return null;
        }

        // take the first attachment
        IAttachment lAttachment = lAttachments.iterator().next();
        return lAttachment;
    }

    /**
     * @param inWorkflow
     * @param inAttFieldName
     * @param inOutFileName
     * @return an attachment to use as output stream
     * @throws Exception
     */
    private IAttachment buildOutputAttachment(IWorkflowInstance inWorkflow, String inAttFieldName, String inOutFileName) throws Exception {
        // get the property defined in the field
        Object lTempPropertyObject = getTreatmentDefinition().getValue(inAttFieldName);
        // Returns null before the workflow is changed, so the target field keeps its old value.
        if (!(lTempPropertyObject instanceof IProperty)) {
            return null;
        }
        // get the property name
        String lPropertyName = ((IProperty) lTempPropertyObject).getName();
        // set value to null, replace attachments
        inWorkflow.setValue(lPropertyName, null);
        // create dummy attachment
        InputStream lIs = new ByteArrayInputStream("".getBytes());
        // Clearing the field first makes the new empty attachment replace any earlier ones. The
        // stamped content is written into it later through its output stream, and the temporary
        // stream is closed even if the add fails.
        try {
            // add the attachment to the field
            return getWorkflowModule().addAttachment(inWorkflow, lPropertyName, inOutFileName, lIs);
        } finally {
            //close quietly the input stream
            com.galtefen.vdp.utils.StreamUtils.CloseSafe(lIs);
        }
    }
}

/*
 * Stamps an image onto a PDF held in a workflow attachment field and writes the result into
 * another attachment field, as a workflow treatment step. execute reads the source PDF through
 * getInputAttachment, replaces the target field with a fresh empty attachment through
 * buildOutputAttachment, loads the stamp image from the library module, then hands the three
 * streams and the numeric settings to AsposeUtils.addImageStamp. Once stamping is done, the output
 * size is refreshed from the file on disk before the attachment is saved with a system context.
 * The module and all three streams are released in the finally block whatever the outcome.
 */
package com.jallera.kit.connectors.treatments.document;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.webdrive.jdo.beans.JDODocumentNode;
import com.jallera.kit.utils.AsposeUtils;
import com.jallera.kit.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import javax.jdo.JDOHelper;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * Treatment that applies an image stamp on PDF document(s)
 */
public class DocumentImageStampTreatmentConnector  extends BaseTreatmentConnector {

    private static final Logger LOG = Logger.getLogger(DocumentImageStampTreatmentConnector.class);

    /**
     * {@inheritDoc}
     */
    public int execute(IContext inContext, IWorkflowInstance inWorkflow, ITaskInstance inTask, Element inData) {
        // input/output streams
        InputStream lIs = null;
        OutputStream lOs = null;

        InputStream lIsImg = null;

        // Obtained before the try so the finally block can release it even when the first step
        // inside fails.
        ILibraryModule lModule = Modules.getLibraryModule();
        try {
            // setup a system context
            IContext lSysContext = getDirectoryModule().getSysadminContext();
            // Runs before any AsposeUtils stamp call and is given the configuration folder under
            // the platform's default storage.
            AsposeUtils.initialize(Constants.DEFAULT_STORAGE +"/custom/configuration/");
            // get input attachment
            IAttachment lInput = getInputAttachment(inWorkflow, ConnectorDocumentConsts.Fields.ImageStamp.SOURCE_ATTACHMENT);
            // check parameter
            if (lInput == null) {
                // getInputAttachment returns null when the source field is no property, holds no
                // collection or holds no attachment, so all three cases end here.
                throw new SDKException(getStaticString(ConnectorDocumentConsts.Messages.ImageStamp.SOURCE_FILE_NOT_FOUND));
            } else if (!StringUtils.endsWithIgnoreCase(lInput.getName(), ConnectorDocumentConsts.FileExtensions.PDF)) {
                throw new SDKException(getStaticString(ConnectorDocumentConsts.Messages.ImageStamp.SOURCE_FILE_NOT_SUPPORTED));
            }
            // get the input stream
            lIs = lInput.getInputStream();

            // get the output attachment
            IAttachment lOutput = buildOutputAttachment(inWorkflow, ConnectorDocumentConsts.Fields.ImageStamp.TARGET_ATTACHMENT,
                                lInput.getName());
            // check parameter
            if (lOutput == null) {
                throw new SDKException(getStaticString(ConnectorDocumentConsts.Messages.ImageStamp.TARGET_FILE_NOT_FOUND));
            } else if (!StringUtils.endsWithIgnoreCase(lOutput.getName(), ConnectorDocumentConsts.FileExtensions.PDF)) {
                // The target was created under the source name, which already passed the .pdf
                // check; this check reads back the name the created attachment reports.
                throw new SDKException(getStaticString(ConnectorDocumentConsts.Messages.ImageStamp.TARGET_FILE_NOT_SUPPORTED));
            }
            lOs = lOutput.getOutputStream();

            
            // The image setting holds a library document node. Its JDO object id, as a string, is
            // the key used to fetch the file from the library module with a system context, and
            // the file's attachment of the same name supplies the image bytes.
            JDODocumentNode lImageNode = (JDODocumentNode) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.ImageStamp.IMAGE);
            IFile lFile = lModule.getFile(getWorkflowModule().getSysadminContext(), JDOHelper.getObjectId(lImageNode).toString()) ;
            IAttachment lImage = lModule.getAttachment(lFile,lFile.getName());
            lIsImg = lImage.getInputStream();
            // get the parameters
            Float lOriginX = (Float) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.ImageStamp.ORIGIN_X);
            Float lOriginY = (Float) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.ImageStamp.ORIGIN_Y);
            // Divided by 100 before use, so a stored 50 becomes 0.5 and 100 becomes 1.0.
            Float lOpacity = (Float) (((Float) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.ImageStamp.OPACITY)) / 100);
            Integer lAffectedPages = (Integer) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.ImageStamp.PAGES);
            Float lWidth = (Float) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.ImageStamp.IMAGE_WIDTH);
            Float lHeight = (Float) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.ImageStamp.IMAGE_HEIGHT);
            // Each setting is unboxed in the call below, so a missing value raises a
            // NullPointerException, which the catch block logs and turns into a return of 0.
            Float lRotation = (Float) getTreatmentDefinition().getValue(ConnectorDocumentConsts.Fields.ImageStamp.ROTATION);
            // add image to PDF
                 AsposeUtils.addImageStamp(lAffectedPages.intValue(),lIs, lOs,
                 lIsImg, lWidth.floatValue(),lHeight.floatValue(),
                 lOriginX.floatValue(), lOriginY.floatValue(),
                 lRotation.floatValue(),lOpacity.floatValue());

                 // refresh the data base size of the attachment
                 ((DBFile) lOutput).setSize(new File(((DBFile) lOutput).getPhysicalPath()).length());
                 // save the attachment
                 lOutput.save(lSysContext);

        } catch (Exception e) {
            // SDKException failures, such as the not-found and not-supported checks, are rethrown
            // to the caller with their message. Any other exception only yields a return of 0.
            LOG.error(e);
            // manage the exception
            if (e instanceof SDKException) {
                throw (SDKException) e;
            } else {
                return 0;
            }
        } finally {
            // release the module and close the streams
            Modules.releaseModule(lModule);
            StreamUtils.closeSafe(lIs, lOs,lIsImg);
        }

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
        // Returns null instead of throwing when the field is unset or holds something other than a
        // property.
        if (!(lTempPropertyObject instanceof IProperty)) {
            return null;
        }

        // get the value of the property
        Object lTempAttachmentsObject = inWorkflow.getValue(((IProperty) lTempPropertyObject).getName());
        // The property's value in the workflow must be a collection; anything else, including
        // null, yields null.
        if (!(lTempAttachmentsObject instanceof Collection<?>)) {
            return null;
        }

        Collection<IAttachment> lAttachments = CollectionUtils.cast(lTempAttachmentsObject, IAttachment.class);
        // An empty collection also yields null. With several attachments only the first in
        // iteration order is returned.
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
        // Without a property the method returns null before touching the workflow, so the target
        // field keeps its old value.
        if (!(lTempPropertyObject instanceof IProperty)) {
            return null;
        }
        // get the property name
        String lPropertyName = ((IProperty) lTempPropertyObject).getName();
        // set value to null, replace attachments
        inWorkflow.setValue(lPropertyName, null);
        // create dummy attachment
        InputStream lIs = new ByteArrayInputStream("".getBytes());
        // The field was cleared first so earlier attachments are replaced, and the new one starts
        // from an empty stream so the stamped bytes can be written through its output stream
        // later. The temporary stream is closed whether or not the add succeeds.
        try {
            // add the attachment to the field
            return getWorkflowModule().addAttachment(inWorkflow, lPropertyName, inOutFileName, lIs);
        } finally {
            //close quietly the input stream
            com.galtefen.vdp.utils.StreamUtils.CloseSafe(lIs);
        }
    }
}

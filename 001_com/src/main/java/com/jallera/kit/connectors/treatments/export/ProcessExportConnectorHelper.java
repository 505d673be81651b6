/*
 * Builds the files of the XML export. exportToXML resolves the target folder and builds a file
 * name from a title containing ${...} markers. It then has the workflow module's transformer write
 * the instance as XML. When attachments are requested, it copies every non-empty attachment field
 * into a temporary folder, zips that folder beside the XML file and deletes it. Folder and file
 * names pass through removeAccents, which changes them only on Linux hosts.
 */
package com.jallera.kit.connectors.treatments.export;

import com.galtefen.commons.utils.ISOAccentRemover;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.jallera.kit.utils.CRCUtils;
import com.jallera.kit.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class ProcessExportConnectorHelper {

    /**
     * LOG4J.
     */
    private static final Logger LOG = Logger.getLogger(ProcessExportConnectorHelper.class);

    private File pjFolderZip = null;
    private File tempPJFolder = null;

    /**
     * Exports the workflow instance to an XML file, and its attachments to a zip file when requested.
     *
     * @param workflowModule
     * @param workflowInstance
     * @param iContext
     * @param fileName
     * @param xmlFolderPath
     * @param exportPJ
     * @param exportData
     * @return true if the export succeeded
     */
    public static boolean exportToXML(IWorkflowModule workflowModule, final IWorkflowInstance workflowInstance, final IContext iContext, String fileName, String xmlFolderPath, final boolean exportPJ, final boolean exportData) {

        //Check existence of the folder destination. If not, create it
        xmlFolderPath = removeAccents(xmlFolderPath);
        // mkdirs also creates any missing parent folders. If the folder still cannot be made,
        // opening the output stream below fails and the method returns false.
        File exportFile = new File(xmlFolderPath);
        if (!exportFile.exists()) {
            exportFile.mkdirs();
        }

        //firstly substitution of $var case then test if not empty
        //otherwise return false

        fileName = replaceSignetsInTitle(workflowInstance, fileName);

        // When every marker resolves to nothing, the title is empty and the export is refused with
        // false before any file is written.
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }

        // The extension is stripped only when the name already ends in .xml, in any letter case,
        // so appending .xml next never doubles the suffix.
        if (fileName.toLowerCase().endsWith(".xml")) {
            fileName = fileName.replace(CRCUtils.getExtension(fileName), "");
        }
        fileName = fileName + ".xml";
        // Accents are removed after the suffix is added, so on Linux the name on disk can differ
        // from the resolved title.
        fileName = removeAccents(fileName);

        //Create a XML File
        try {
            final ITransformer transformer = workflowModule.getTransformer();
            File xmlFile = new File(xmlFolderPath, fileName);
            FileOutputStream xmlOutput = new FileOutputStream(xmlFile);
            try {
                // Both transformer flags must be set before resourceToXML runs, because they
                // decide whether attachment content and storage resources are embedded in the XML.
                transformer.setIncludeAttachmentsContent(exportPJ);
                transformer.setIncludeStorageResources(exportData);
                transformer.resourceToXML(workflowInstance, xmlOutput);
            } finally {
                // The stream is closed even if the transformer throws, and that exception then
                // reaches the catch below.
                xmlOutput.close();
            }
            if (exportPJ) {
                // The zip is named after the XML file, so one export leaves name.xml and name.zip
                // side by side in the same folder.
                createZipFolderWithAllAttachements(workflowInstance, xmlFolderPath, fileName);
            }
            return true;

        } catch (final Exception e) {
            // Any failure, including an SDKException from the zip step, is logged and reported as
            // false. An XML file that was already written stays on disk.
            LOG.error(e.getMessage());
            return false;
        }
    }

    /**
     * Replaces the ${attribute} and ${timestamp} markers of the title.
     *
     * @param iWorkflowInstance
     * @param title
     * @return the title with its markers replaced
     */
    private static String replaceSignetsInTitle(IWorkflowInstance iWorkflowInstance, String title) {

        // The title is split on single spaces. Tokens without $ are copied unchanged, and tokens
        // containing $ are treated as markers.
        final String patternSignet = " ";

        final String[] titleTab = title.split(patternSignet);
        final StringBuffer sbTitle = new StringBuffer();

        // Case of interpreter $attribute
        for (String t : titleTab) {
            if (t.contains("$")) {

                // After the $ is dropped, splitting on braces isolates the attribute name, so
                // ${ref} gives an empty piece and then ref. Text stuck to the brace, as in
                // ${ref}_v2, becomes a further piece _v2 that is also looked up as an attribute.
                t = t.replace("$", "");
                final String patternSignets = "\\{|}";
                final String[] titleTabs = t.split(patternSignets);

                for (String value : titleTabs) {

                    if (!value.isEmpty()) {
                        // Each piece is read as a workflow attribute. A null or empty value falls
                        // through to the timestamp check, and a piece that matches neither is
                        // dropped from the title.
                        final Object rawValue = iWorkflowInstance.getValue(value);
                        if (rawValue != null && StringUtils.isNotEmpty(rawValue.toString())) {
                            final String attributeValue = rawValue.toString();
                            // Quote, ?, *, >, <, |, :, backslash and slash are each replaced by an
                            // underscore, so an attribute value A/B:C becomes A_B_C.
                            value = attributeValue.replaceAll("\"|\\?|\\*|\\>|\\<|\\||\\:|\\\\|\\/", "_");
                            sbTitle.append(value).append(" ");
                        } else if (t.contains("timestamp")) {
                            sbTitle.append(addDateTime()).append(" ");
                        }
                    }

                }
            } else {
                sbTitle.append(t);
                sbTitle.append(" ");
            }
        }

        // Every appended part is followed by a space, and trim removes the last one. For example,
        // Export ${ref} with ref = 42 gives Export 42.
        return sbTitle.toString().trim();
    }

    /**
     * @return the current date and time formatted for a file name
     */
    private static String addDateTime() {
        // The pattern uses hyphens instead of slashes and colons so the stamp can be part of a
        // file name. A new formatter is built on each call.
        final SimpleDateFormat sFormatDate = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
        final Date date = new Date();
        return sFormatDate.format(date);
    }

    /**
     * @param workflowInstance
     * @param xmlFolderPath
     * @param xmlFileName
     */
    private static void createZipFolderWithAllAttachements(final IWorkflowInstance workflowInstance, final String xmlFolderPath, String xmlFileName) {

        // The extension is removed again so that the temporary folder and the zip share the XML
        // file's base name.
        xmlFileName = xmlFileName.replace(CRCUtils.getExtension(xmlFileName), "");
        // The flag turns on at the first non-empty attachment field. The temporary folder and the
        // zip file are therefore created once, and only when at least one attachment exists.
        boolean attachmentsExist = false;
        final File exportFolder = new File(xmlFolderPath);
        if (!exportFolder.exists()) {
            exportFolder.mkdirs();
        }

        try {
            File pjFolderZip = null;
            File tempPJFolder = null;
            final Collection<IProperty> cProperty = workflowInstance.getDefinition().getProperties();

            for (final IProperty property : cProperty) {
                // element type 1: attachment field
                if (property.getElementType() == 1) {
                    // The value of an attachment field is cast to a list of attachments. Fields
                    // with no value are skipped.
                    final ArrayList<IAttachment> cAttachment = (ArrayList<IAttachment>) workflowInstance.getValue(property.getName());
                    if (cAttachment == null) {
                        continue;
                    }

                    if (!cAttachment.isEmpty()) {
                        if (!attachmentsExist) {
                            tempPJFolder = new File(xmlFolderPath + File.separator + xmlFileName.trim());
                            if (!tempPJFolder.exists()) {
                                tempPJFolder.mkdir();
                            }
                            pjFolderZip = new File(xmlFolderPath + File.separator + xmlFileName.trim() + ".zip");
                            if (!pjFolderZip.exists()) {
                                pjFolderZip.createNewFile();
                            }
                        }
                        attachmentsExist = true;
                    }

                    File pjNameFolder = null;
                    File file = null;
                    for (final IAttachment attachment : cAttachment) {
                        // Each field gets a subfolder named after its property, so equal
                        // attachment names in different fields do not collide. Within one field, a
                        // later attachment with the same name overwrites the earlier file.
                        pjNameFolder = new File(tempPJFolder + File.separator + property.getName());
                        if (!pjNameFolder.exists()) {
                            pjNameFolder.mkdirs();
                        }
                        final String attachmentName = removeAccents(attachment.getName());
                        // Only the last path segment of the attachment name is kept. The canonical
                        // check then rejects any name that still resolves outside the field's
                        // folder, such as a bare .. name, whose parent becomes the export folder.
                        file = new File(pjNameFolder.getAbsoluteFile(), new File(attachmentName).getName());
                        final File canonicalParent = file.getCanonicalFile().getParentFile();
                        if (canonicalParent == null || !canonicalParent.equals(pjNameFolder.getCanonicalFile())) {
                            throw new SDKException("Invalid attachment name: " + attachmentName);
                        }
                        file.createNewFile();

                        FileOutputStream fosPJ = null;

                        try {
                            fosPJ = new FileOutputStream(file);
                            // The attachment content is copied into the new file. The output
                            // stream is closed in finally even when the copy fails.
                            StreamUtils.CopySafe(attachment.getInputStream(), fosPJ);
                        } finally {
                            if (fosPJ != null) {
                                fosPJ.close();
                            }
                        }
                    }
                }
            }

            if (attachmentsExist) {
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(pjFolderZip);
                    // The top-level entries of the temporary folder, one subfolder per attachment
                    // field, are passed to ZipUtils to fill the zip.
                    ZipUtils.zipFiles(Arrays.asList(tempPJFolder.listFiles()), fos);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
                // Deleting the temporary folder after the zip is written leaves only the zip next
                // to the XML file.
                FileUtils.deleteDirectory(tempPJFolder);

            }
        } catch (final Exception e) {
            // Any failure is rethrown as an SDKException with the original message. exportToXML
            // catches it and returns false.
            throw new SDKException(e.getMessage());
        }

    }

    /**
     * Remove the accents from a string
     *
     * @param text the text to remove accent from
     * @return the input value without accents
     */
    public static final String removeAccents(final String text) {
        // The choice depends on the os.name system property. On Linux the text goes through
        // ISOAccentRemover, and on any other system it is returned unchanged.
        if (System.getProperty("os.name").contains("Linux")) {
            return ISOAccentRemover.getString(text);
        } else {
            return text;
        }
    }

}

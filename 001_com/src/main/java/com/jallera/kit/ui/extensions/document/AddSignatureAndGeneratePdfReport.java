package com.jallera.kit.ui.extensions.document;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.jallera.kit.utils.AsposeUtils;

import org.apache.commons.lang.Validate;

/**
 * Document extension executed after submit.<br>
 * It locates the model file configured in the catalog properties and generates
 * a PDF report with a signature added to the document.
 */
public class AddSignatureAndGeneratePdfReport extends BaseDocumentExtension {

    /**
     * logger
     */
    private static final Logger LOG = Logger.getLogger(AddSignatureAndGeneratePdfReport.class);

    /**
     * Keys of catalog user properties. All are required except RESULT_FILE_NAME. Values are
     * trimmed before use.
     */
    public static final String MODEL_ORGANIZATION_NAME = "vdoc.kit.signature.model.organization.name";
    public static final String MODEL_LIBRARY_NAME = "vdoc.kit.signature.model.library.name";
    public static final String MODEL_FOLDER_NAME = "vdoc.kit.signature.model.folder.name";
    public static final String MODEL_FILE_NAME = "vdoc.kit.signature.model.file.name";
    public static final String FIELD_NAME = "vdoc.kit.signature.document.field.name";
    public static final String RESULT_FILE_NAME = "vdoc.kit.signature.document.name";

    /**
     * Reads the parameters set in the catalog configuration and then calls AsposeUtils.addSignatureToResource
     */
    @Override
    public boolean onAfterSubmit(IAction action) {
        // The parent's result is returned unchanged after the report is generated.
        boolean ret = super.onAfterSubmit(action);

        ILibraryModule libraryModule = null;

        try {
            // The organization, library, folder and file are looked up with the sysadmin context.
            // The signature is then added with the logged-on user's context.
            libraryModule = Modules.getLibraryModule();

            //Getting the catalog
            ICatalog catalog = getWorkflowInstance().getCatalog();
            //Getting the model organization name
            String organizationName = catalog.getConfiguration().getStringUserProperty(MODEL_ORGANIZATION_NAME);
            Validate.notEmpty(organizationName, "the property " + MODEL_ORGANIZATION_NAME + " is empty");
            //le nom de l'organisation
            IOrganization organization =
                    getDirectoryModule().getOrganization(getWorkflowModule().getSysadminContext(), organizationName.trim());
            if (organization == null) {
                // Validate.notEmpty always fails on this literal, so a missing organization ends
                // the submit with an IllegalArgumentException naming the property key.
                Validate.notEmpty("", "the organization is null : organization name" + MODEL_ORGANIZATION_NAME);
            }
            //Getting the model library name
            String libraryName = catalog.getConfiguration().getStringUserProperty(MODEL_LIBRARY_NAME);
            Validate.notEmpty(libraryName, "the property " + MODEL_LIBRARY_NAME + " is empty");
            //la library name
            ILibrary library = libraryModule.getLibrary(getWorkflowModule().getSysadminContext(), organization, libraryName.trim());
            if (library == null) {
                Validate.notEmpty("", "the library is null : library name" + MODEL_LIBRARY_NAME);
            }
            //Getting the model folder name
            String folderyName = catalog.getConfiguration().getStringUserProperty(MODEL_FOLDER_NAME);
            Validate.notEmpty(folderyName, "the property " + MODEL_FOLDER_NAME + " is empty");
            //the folder
            IFolder folder = libraryModule.getFolder(getWorkflowModule().getSysadminContext(), library, folderyName.trim());
            if (folder == null) {
                Validate.notEmpty("", "the folder is null : folder name" + MODEL_FOLDER_NAME);
            }
            //Getting the model file name
            String fileName = catalog.getConfiguration().getStringUserProperty(MODEL_FILE_NAME);
            Validate.notEmpty(fileName, "the property " + MODEL_FILE_NAME + " is empty");
            //the model file
            IFile file = libraryModule.getFile(getWorkflowModule().getSysadminContext(), folder, fileName.trim());
            if (file == null) {
                // This check always fails when the file is absent. The library is known to be
                // non-null here, because a null library would have stopped execution earlier.
                Validate.notEmpty("", "the file is null : fileName : " + fileName + " library " + library.getName());
            }
            //Getting the field name
            String fieldName = catalog.getConfiguration().getStringUserProperty(FIELD_NAME);
            Validate.notEmpty(fieldName, "the property " + FIELD_NAME + " is empty");
            fieldName = fieldName.trim();

            String outputFileName = catalog.getConfiguration().getStringUserProperty(RESULT_FILE_NAME);
            //on check si ce champs a ete Setter ou pas
            if (StringUtils.isEmpty(outputFileName)) {
                // Only the result name is optional. When the property is unset, the report is
                // named "Rapport".
                outputFileName = "Rapport";
            }
            outputFileName = outputFileName.trim();

            //Calling the function that adds a signature to the document and then generates a PDF
            AsposeUtils.addSignatureToResource(getWorkflowModule().getLoggedOnUserContext(), getWorkflowInstance(), file, fieldName, outputFileName);
        } catch (Exception e) {
            // Every failure, including the validation errors above, is wrapped in an SDKException,
            // so a missing model or property makes the submit itself fail.
            throw new SDKException(e);
        } finally {
            // Runs on success and failure alike. Releasing here is why the module is declared
            // outside the try block.
            Modules.releaseModule(libraryModule);
        }
        return ret;
    }
}

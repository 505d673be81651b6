/*
 * Copies files into an attachment property of the workflow instance that runs the treatment.
 * execute turns the configured input into a list of attachments with extractInputFiles, then
 * streams each one through saveOutput into the target property named in the treatment definition.
 * The input can be a property of the instance, one document, a list of documents, or a path
 * expression resolved in a library with the system context. extractInputFiles and saveOutput share
 * the isMultiple and isFirst flags, which decide when the target is cleared. init must run before
 * execute, because it sets libraryModule and sysContext.
 */
package com.jallera.kit.connectors.treatments.attachment;

import com.galtefen.vdoc.connectors.aspose.editors.AsposeServiceConnectorEditor;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnector;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.webdrive.jdo.beans.JDODataStore;
import com.galtefen.webdrive.om.DocumentNode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

/**
 *
 * This treatment saves a list of attachments to a property
 *
 */
public class AddAttachmentsTreatment  extends BaseTreatmentConnector<Object> {
	private static final Logger LOG = Logger.getLogger(AddAttachmentsTreatment.class);

	//
	//  Services
	//

	/** The library module. */
	protected ILibraryModule libraryModule;

	/** The user context. */
	protected IContext userContext;

	/** The system context. */
	protected IContext sysContext;

	/** The resource */
	protected IResource resource;

	/** multiple field management */
	boolean isMultiple = false;

	/** multiple field management */
	boolean isFirst = true;

	//
	//  Services initialization
	//

	/**
	 * Init : Retrieve the needed service
	 */
	@Override
	public void init() {
		// Both services are set before super.init(). sysContext is the sysadmin context;
		// extractInputFiles uses it to evaluate path expressions and to look up files in a
		// library.
		libraryModule = Modules.getLibraryModule();
		sysContext = getWorkflowModule().getContextByLogin("sysadmin");

		super.init();
	}

	@Override
	public int execute(IContext context, IWorkflowInstance woktflowInstance, ITaskInstance taskInstance, Element argTreatmentConfiguration) {
		try {
			// Kept in a field because extractInputFiles and saveOutput reach the instance through
			// getResource() instead of taking it as a parameter, so it must be set before
			// extraction starts.
			resource = woktflowInstance;

			// The list can be empty, for example when the configured value is null or of an
			// unrecognised type; nothing is saved in that case.
			List<IAttachment> attachments = extractInputFiles(AddAttachmentsTreatmentEditor.FLD_INPUT_FILE_TYPE);
			if (!attachments.isEmpty()) {
				for (IAttachment attachment : attachments) {
					// try-with-resources closes each attachment's stream after it is copied, even
					// when saveOutput throws.
					try (InputStream inputStream = attachment.getInputStream()) {
						saveOutput(inputStream, attachment.getName());
					}
				}
			}
	    } catch (Exception e) {
			// Every failure ends here, including the IllegalArgumentException for a missing
			// library or file. An active library transaction is rolled back, and the serialized
			// cause is rethrown as SDKException.
			if (libraryModule.isTransactionActive()) {
	    		libraryModule.rollbackTransaction();
			}
	    	throw new SDKException(ExceptionUtils.serializeException(e));
		} finally {
			// The library module is released on every exit, on success and on failure.
			Modules.releaseModule(libraryModule);
	    }

		// Returns 1 on every path that does not throw.
		return 1;
	}

	/** get resource */
	public IResource getResource() {
		return resource;
	}

	/**
	 * Extract library information. Content can be a library
	 * @param fieldName Field name which defines the library
	 * @return The attached library
	 * @throws LibraryModuleException
	 */
	private ILibrary extractLibrary(String fieldName) throws LibraryModuleException {
		// Two value types are recognised: an ILibrary is fetched again by its serialized id, and a
		// JDODataStore is fetched by its id.
		Object libraryValue = getTreatmentDefinition().getValue(fieldName);
		if (libraryValue != null && libraryValue instanceof ILibrary) {
			return libraryModule.getLibrary(((ILibrary)libraryValue).getId().toSerializable());
		}

		if (libraryValue != null && libraryValue instanceof JDODataStore) {
			return libraryModule.getLibrary(((JDODataStore)libraryValue).getId());
		}
		// Any other value, null included, gives null, and extractInputFiles turns that into an
		// IllegalArgumentException.
		return null;
	}

	/**
	 * Extract The file to serialize
	 */
	private List<IAttachment> extractInputFiles(String fieldName) throws Exception {
		List<IAttachment> arrAttachments = new ArrayList<>();

		Object value = getTreatmentDefinition().getValue(fieldName);
		// try to resolve the property
        if (value instanceof IProperty) {
        	// The property is read by name from the running instance, so the files come from that
        	// instance's own field.
        	Object propertyValue = getResource().getValue(((IProperty) value).getName());
        	if (propertyValue instanceof Collection) {
        		// Marks the copy as multi-valued, so saveOutput clears the target only before the
        		// first file instead of before each one.
        		isMultiple = true;
        		for (IAttachment attachment : CollectionUtils.cast(propertyValue, IAttachment.class)) {
        			arrAttachments.add(attachment);
        		}  
        	} else if (propertyValue != null) {
        		// A null property value is skipped.
        		arrAttachments.add((IAttachment)propertyValue);
        	}
        } else if (value instanceof DocumentNode) {
			IFile iFile = libraryModule.getFile(((DocumentNode) value).getId());
			// Only the first attachment of the file is taken. A file with no attachment is
			// skipped.
			Collection<IAttachment> fileAttachments = CollectionUtils.cast(libraryModule.getAttachments(iFile), IAttachment.class);
			if (!fileAttachments.isEmpty()) {
				arrAttachments.add(fileAttachments.iterator().next());
			}
        } else if (value instanceof Collection) {	
    		for (Object object : (Collection<?>) value) {			
    			// Set inside the loop, so an empty list leaves isMultiple false. Elements that are
    			// not DocumentNode are ignored but still mark the copy as multiple.
    			isMultiple = true;
    			if (object instanceof DocumentNode) {
        			// Each document adds at most its first attachment, as in the single-document
        			// branch.
        			IFile iFile = libraryModule.getFile(((DocumentNode) object).getId());
        			Collection<IAttachment> fileAttachments = CollectionUtils.cast(libraryModule.getAttachments(iFile), IAttachment.class);
        			if (!fileAttachments.isEmpty()) {
        				arrAttachments.add(fileAttachments.iterator().next());
        			}
    			}
    		}
        } else if (value instanceof String) {
        	// resolve file configuration
        	String realPath = evaluateExpressions((String)value, sysContext, getResource());

        	// Extract library if needed
        	ILibrary library = extractLibrary(AsposeServiceConnectorEditor.customSelectionFields.get(fieldName));
        	// The library field's name is taken from
        	// AsposeServiceConnectorEditor.customSelectionFields under the input field name.
        	// Without a library the path cannot be resolved, so a localized error is thrown.
        	if (library == null) {
        		throw new IllegalArgumentException(getStaticString("aspose.services.wordValorizationService.library.not.exist", ""));
        	}

        	// Retrive file in the data store
        	IFile file;
        	// Makes the path absolute, for example "docs/report.docx" becomes "/docs/report.docx".
        	if (!realPath.startsWith("/")) {
        		realPath = "/" + realPath;
        	}
       		// Empty segments are dropped, so "/docs//report.docx" gives [docs, report.docx]. A
       		// path made only of slashes gives an empty list, and get(0) below then throws
       		// IndexOutOfBoundsException.
       		List<String> arrPath = StringUtils.splitAsListRemoveEmptyValues(realPath, "/");
        	// Two or more segments are resolved as a full path with getFileByPath. A single
        	// segment, such as "/report.docx", is looked up by name in the library with getFile.
        	if (arrPath.size() > 1) {
            	file = libraryModule.getFileByPath(sysContext, library, realPath);
        	} else {
        		file = libraryModule.getFile(sysContext, library, arrPath.get(0));
        	}

        	if (file == null) {
        		// The message shows the configured expression, not the evaluated path.
        		throw new IllegalArgumentException(getStaticString("aspose.services.wordValorizationService.path.not.exist", (String) value));
        	}

        	// Only the file's first attachment is taken; a file with none adds nothing.
        	Collection<IAttachment> iAttachments = CollectionUtils.cast(libraryModule.getAttachments(file), IAttachment.class);
        	if (!iAttachments.isEmpty()) {
        		arrAttachments.add(iAttachments.iterator().next());
        	}
        }

		return arrAttachments;
	}

	/**
	 * Save the output on the target fields
	 * @param bis The output file to save
	 * @param outputFileName The file name
	 * @throws Exception if an error occurs
	 */
	protected void saveOutput(InputStream bis, String outputFileName) throws Exception {
		// Read from the treatment definition on every call. A null configured value fails at
		// property.getName().
		IProperty property = (IProperty)getTreatmentDefinition().getValue(AddAttachmentsTreatmentEditor.FIELD_TARGET_ATTACHMENT);
		// Single-valued input clears the target before each add, so the target ends up holding
		// just the new file. Multi-valued input clears it only once: three listed documents give
		// clear, add, add, add.
		if (!isMultiple || isFirst) {
			getResource().setValue(property.getName(), null);
			isFirst = false;
		}
		// Adds the stream to the instance property under the attachment's name; the caller closes
		// the stream afterwards.
		getWorkflowModule().addAttachment(getResource(), property.getName(), outputFileName, bis);
	}

}

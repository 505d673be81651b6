/*
 * Fills Word, ODT and similar documents with data from a workflow resource and stores each result.
 * valuate collects the input attachments through extractInputFiles and then runs treatment on each
 * one. treatment loads the document with Aspose.Words, fills it by bookmarks or by mail merge as
 * the service definition chooses, saves it in its original format or as PDF, and passes the bytes
 * to saveOutput. An isFirst flag is carried through the loop so that a property output fed from a
 * multi-file input is cleared only before the first result. saveOutput opens and commits one
 * library transaction per output, and valuate rolls back any transaction still active when
 * something fails.
 */
package com.jallera.kit.connectors.services.valuation;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.NodeCollection;
import com.galtefen.vdoc.connector.domain.ServiceConnector;
import com.galtefen.vdoc.connectors.aspose.editors.AsposeServiceConnectorEditor;
import com.galtefen.vdoc.connectors.aspose.helpers.AsposeFileTypeHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.IServiceDefinition;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.webdrive.jdo.beans.JDODataStore;
import com.galtefen.webdrive.om.DocumentNode;
import com.galtefen.webdrive.om.FolderNode;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;
import com.jallera.kit.utils.ExpressionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ValuationServiceHelper {

	private static final Logger LOG = Logger.getLogger(ValuationServiceHelper.class);

	/**
	 * 
	 * this is main service
	 * 
	 * @param context
	 * @param workflowModule
	 * @param serviceDefinition
	 * @param resource
	 */

	public static void valuate(IContext context, IWorkflowModule workflowModule, IServiceDefinition serviceDefinition, IResource resource) {
		// Declared outside the try so that the catch block and the finally block can both reach
		// it.
		ILibraryModule libraryModule = null;

		try {

			libraryModule = Modules.getLibraryModule();
			// This list only filters the files of a multi-valued input property; the other input
			// sources are not checked against it.
			List<String> authorizedExtensions = getAuthorizedExtensions();
			List<IAttachment> attachments = extractInputFiles(libraryModule, serviceDefinition, resource, authorizedExtensions);
			if (!attachments.isEmpty()) {
				// Starts true so that the first saveOutput call clears the output property before
				// it attaches anything.
				boolean isFirst = true;
				for (IAttachment attachment : attachments) {
					// The returned flag replaces isFirst. It turns false only once saveOutput has
					// reset a property output, and it stays true for folder or path outputs.
					isFirst = treatment(context, workflowModule, libraryModule, serviceDefinition, resource,
							attachment, isFirst);
				}
			}

		} catch (Exception e) {
			// A transaction is still active only if the failure came after saveOutput began it and
			// before it committed, so this discards a half-written output.
			if (libraryModule.isTransactionActive()) {
				libraryModule.rollbackTransaction();
			}
			// Any failure reaches the caller as an SDKException that wraps the original cause.
			throw new SDKException(e);
		} finally {
			// Runs on both success and failure, so the module is given back either way.
			Modules.releaseModule(libraryModule);
		}

	}

	/**
	 * treat the input file
	 * 
	 * @param context
	 * @param workflowModule
	 * @param libraryModule
	 * @param serviceDefinition
	 * @param resource
	 * @param attachment
	 * @param isFirst
	 * @return
	 * @throws Exception
	 */
	public static boolean treatment(IContext context, IWorkflowModule workflowModule, ILibraryModule libraryModule,
			IServiceDefinition serviceDefinition, IResource resource, IAttachment attachment, boolean isFirst)
			throws Exception {

		boolean internalIsFirst = isFirst;
		// The stream stays open until the whole fill, save and store sequence ends.
		try (InputStream inputStream = attachment.getInputStream();) {

			Document doc = new Document(inputStream);
			DocumentBuilder builder = new DocumentBuilder(doc);
			String valorizationType = (String) serviceDefinition.getValue("valorizationType");
			String language = ValuationHelper.extractFileLanguage(workflowModule, resource,
					serviceDefinition.getValue("fileLanguage"));

			// A missing type maps to "" so the switch does not throw. Any value other than the two
			// cases leaves the document unfilled, but it is still saved and stored.
			switch (valorizationType != null ? valorizationType : "") {
			case "bookmarks":
				ValuationHelper.bookmarkValorization(context, doc, builder, workflowModule, resource,
						language);
				break;
			case "mailmerge":
				ValuationHelper.mailMergeValorization(context, doc, builder, resource, language);
				break;
			default:
				break;
			}

			String outputFileName = null;
			ByteArrayOutputStream bos = null;
			ByteArrayInputStream bis = null;
			int saveFormat;

			// If the PDF export is on, the output name gets a .pdf extension. Otherwise the
			// document keeps the format it was loaded in and the name is built without an
			// extension change.
			Boolean outputExportPDF = (Boolean) serviceDefinition
					.getValue("outputExportPDF");
			if (outputExportPDF != null && outputExportPDF.booleanValue()) {
				saveFormat = com.aspose.words.SaveFormat.PDF;
				outputFileName = getOutputFileName(context, serviceDefinition, resource, attachment, "pdf");
			} else {
				saveFormat = doc.getOriginalLoadFormat();
				outputFileName = getOutputFileName(context, serviceDefinition, resource, attachment);
			}
			// Comment removal and revision acceptance run only for PDF output, and each one is
			// further gated by its own service flag.
			if (saveFormat == com.aspose.words.SaveFormat.PDF) {
				clearComments(serviceDefinition, doc);
				acceptAllRevisions(serviceDefinition, doc);
			}
			bos = new ByteArrayOutputStream();
			// The whole rendered document is held in memory and then re-wrapped as an input stream
			// for storage.
			doc.save(bos, saveFormat);
			bis = new ByteArrayInputStream(bos.toByteArray());
			internalIsFirst = saveOutput(workflowModule, context, resource, libraryModule, serviceDefinition, bis,
					outputFileName, internalIsFirst);
		}

		return internalIsFirst;

	}

	/**
	 * Extract Input Prop & Files
	 * 
	 * @param libraryModule
	 * @param serviceDefinition
	 * @param resource
	 * @param authorizedExtensions
	 * @return
	 * @throws Exception
	 */
	public static List<IAttachment> extractInputFiles(ILibraryModule libraryModule,
			IServiceDefinition serviceDefinition, IResource resource, List<String> authorizedExtensions)
			throws Exception {

		List<IAttachment> arrAttachments = new ArrayList<IAttachment>();
		// The input source may be a property, a library document node or a path expression. Any
		// other value yields an empty list, and then valuate does nothing.
		Object value = serviceDefinition.getValue("inputFileType");
		if (value instanceof IProperty) {
			Object propertyValue = resource.getValue(((IProperty) value).getName());
			// A multi-valued property is filtered by extension, while a single value is added
			// without any extension check and is cast directly to IAttachment.
			if (propertyValue instanceof Collection<?>) {
				// If this property has multiple files
				for (IAttachment attachment : CollectionUtils.cast(propertyValue, IAttachment.class)) {
					// Get the extension of filename & check if this file have a authorized file type
					// property
					if (authorizedExtensions
							.contains(AsposeFileTypeHelper.getExtensionFromFileName(attachment.getName()))) {
						arrAttachments.add(attachment);
					}
				}
			} else if (propertyValue != null) {
				arrAttachments.add((IAttachment) propertyValue);
			}
		} else if (value instanceof DocumentNode) {
			// For a document node, only the first attachment of that file is used.
			IFile iFile = libraryModule.getFile(((DocumentNode) value).getId());
			Collection<IAttachment> nodeAttachments = CollectionUtils
					.cast(libraryModule.getAttachments(iFile), IAttachment.class);
			if (!nodeAttachments.isEmpty()) {
				arrAttachments.add(nodeAttachments.iterator().next());
			}
		} else if (value instanceof String) {
			// The path expression is evaluated with the sysadmin context, unlike the output path,
			// which uses the user's context.
			IContext sysadminContext = libraryModule.getSysadminContext();
			String realPath = ExpressionUtils.evaluate((String) value, sysadminContext,
					(IConnectionDefinition) ((ServiceConnector) serviceDefinition).getConnectionDefinition(), resource,
					null);
			ILibrary library = extractLibrary(libraryModule, serviceDefinition,
					(String) AsposeServiceConnectorEditor.customSelectionFields.get("inputFileType"));
			if (library == null) {
				throw new IllegalArgumentException(
						libraryModule.getStaticString("aspose.services.wordValorizationService.library.not.exist", ""));
			}
			// A leading slash is added so that the path lookup gets an absolute form; for example,
			// "templates/a.docx" becomes "/templates/a.docx".
			if (!realPath.startsWith("/")) {
				realPath = "/" + realPath;
			}
			List<String> arrPath = StringUtils.splitAsListRemoveEmptyValues(realPath, "/");
			// A single segment is looked up by name at the library root. Two or more segments, as
			// in "/templates/a.docx", go through a full path lookup.
			IFile file = arrPath.size() > 1 ? libraryModule.getFileByPath(sysadminContext, library, realPath)
					: libraryModule.getFile(sysadminContext, library, arrPath.get(0));
			if (file == null) {
				throw new IllegalArgumentException(libraryModule
						.getStaticString("aspose.services.wordValorizationService.path.not.exist", (String) value));
			}
			Collection<IAttachment> iAttachments = CollectionUtils
					.cast(libraryModule.getAttachments(file), IAttachment.class);
			if (!iAttachments.isEmpty()) {
				arrAttachments.add(iAttachments.iterator().next());
			}
		}
		return arrAttachments;
	}

	/**
	 * Get OutputFileName
	 * 
	 * @param userContext
	 * @param serviceDefinition
	 * @param resource
	 * @param iAttachment
	 * @return
	 */
	public static String getOutputFileName(IContext userContext, IServiceDefinition serviceDefinition,
			IResource resource, IAttachment iAttachment) {
		return getOutputFileName(userContext, serviceDefinition, resource, iAttachment, null);
	}

	/**
	 * Get Output FileName
	 * 
	 * @param userContext
	 * @param serviceDefinition
	 * @param resource
	 * @param iAttachment
	 * @param replaceExtension
	 * @return
	 */
	public static String getOutputFileName(IContext userContext, IServiceDefinition serviceDefinition,
			IResource resource, IAttachment iAttachment, String replaceExtension) {

		// An empty setting keeps the input attachment's name. Otherwise the setting is evaluated
		// as an expression against the resource.
		String outputFileName = (String) serviceDefinition.getValue("outputFileName");
		// If not filename, keep the input one
		if (StringUtils.isEmpty(outputFileName)) {
			outputFileName = iAttachment.getName();
		} else {
			outputFileName = ExpressionUtils.evaluate(outputFileName, userContext,
					(IConnectionDefinition) ((ServiceConnector) serviceDefinition).getConnectionDefinition(), resource,
					null);
		}
		// Only the text after the last dot is swapped: "report.v2.docx" with "pdf" gives
		// "report.v2.pdf", and "report" gives "report.pdf".
		if (StringUtils.isNotEmpty(replaceExtension)) {
			if (outputFileName.contains(".")) {
				outputFileName = outputFileName.substring(0, outputFileName.lastIndexOf("."))
						+ "." + replaceExtension;
			} else {
				outputFileName += "." + replaceExtension;
			}
		}
		return outputFileName;
	}

	/**
	 * Save the generated file to a property, a folder or a library path
	 * 
	 * @param workflowModule
	 * @param userContext
	 * @param resource
	 * @param libraryModule
	 * @param serviceDefinition
	 * @param bis
	 * @param outputFileName
	 * @param isFirst
	 * @return
	 * @throws Exception
	 */

	public static boolean saveOutput(IWorkflowModule workflowModule, IContext userContext, IResource resource,
			ILibraryModule libraryModule, IServiceDefinition serviceDefinition, ByteArrayInputStream bis,
			String outputFileName, boolean isFirst) throws Exception {

		boolean internalIsFirst = isFirst;

		// Save the new file in virtualdoc
		libraryModule.beginTransaction();
		// Check if we have an property or a library to set the resule
		Object value = serviceDefinition.getValue("outputFileType");
		// The output target may be a property, a folder node or a path expression. For any other
		// value the transaction is just begun and committed with no write.
		if (value instanceof IProperty) {

			// With a single input, the property is cleared on every call, so each result replaces
			// the last. With a multi-valued input it is cleared only on the first call; for
			// example, three inputs give one reset followed by three appended attachments.
			if (!isMultiple(serviceDefinition, resource) || isFirst) {
				// reset the prop before attachment
				resource.setValue(((IProperty) value).getName(), null);
				internalIsFirst = false;
			}
			workflowModule.addAttachment(resource, ((IProperty) value).getName(), outputFileName, bis);

		} else if (value instanceof FolderNode) {

			// In a fixed folder, a file with the same name is replaced instead of being
			// duplicated.
			IFolder folder = libraryModule.getFolder(((FolderNode) value).getId());
			createOrReplaceFile(libraryModule, userContext, folder, outputFileName, bis);

		} else if (value instanceof String) {

			IFolder parentFolder = null;
			// The path is evaluated with the user's context, so any folder creation below is
			// checked against that user's rights.
			String realPath = ExpressionUtils.evaluate((String) value, userContext,
					(IConnectionDefinition) ((ServiceConnector) serviceDefinition).getConnectionDefinition(), resource,
					null);
			
			ILibrary library = extractLibrary(libraryModule, serviceDefinition,
					(String) AsposeServiceConnectorEditor.customSelectionFields.get("outputFileType"));

			if (library == null) { throw new IllegalArgumentException(workflowModule
					.getStaticString("aspose.services.wordValorizationService.library.not.exist", "")); }

			// Each segment becomes one folder level and is created if missing; for example,
			// "out/reports" resolves "out" at the library root and then "reports" inside it.
			List<String> folderNames = StringUtils.splitAsListRemoveEmptyValues(realPath, "/");
			for (String folderName : folderNames) {
				parentFolder = getOrCreateFolder(userContext, resource, libraryModule, userContext, library,
						parentFolder, folderName);
			}

			// The parent folder is still null only when the evaluated path has no segments.
			if (parentFolder == null) {
				throw new IllegalArgumentException(libraryModule
						.getStaticString("aspose.services.wordValorizationService.path.not.exist", realPath));
			} else {
				createOrReplaceFile(libraryModule, userContext, parentFolder, outputFileName, bis);
			}
		}
		// Commit changes
		libraryModule.commitTransaction();

		return internalIsFirst;
	}

	/**
	 * @param libraryModule
	 * @param userContext
	 * @param folder
	 * @param fileName
	 * @param bis
	 * @throws LibraryModuleException
	 */
	public static void createOrReplaceFile(ILibraryModule libraryModule, IContext userContext, IFolder folder,
			String fileName, ByteArrayInputStream bis) throws LibraryModuleException {
		// An existing file with the same name is deleted and also purged from the trash before the
		// new file is created, so only the new file remains under that name.
		IFile iFile = libraryModule.getFile(userContext, folder, fileName);
		if (iFile != null) {
			iFile.delete(userContext);
			iFile.deleteFromTrash();
		}
		libraryModule.createFile(userContext, folder, fileName, null, bis);
	}

	/**
	 * Resolves one path segment by evaluating it as an expression, looking it up under the parent
	 * folder or at the library root, and creating it if missing once write permission is
	 * confirmed. The user context evaluates the name, while libraryContext performs the lookup,
	 * the permission check and the creation.
	 */
	public static IFolder getOrCreateFolder(IContext userContext, IResource resource, ILibraryModule libraryModule,
			IContext libraryContext, ILibrary library, IFolder parent, String folderName)
			throws LibraryModuleException {

		folderName = ExpressionUtils.evaluate(folderName, userContext, resource, null);
		IFolder folder = null;
		if (parent != null) {
			folder = libraryModule.getFolder(libraryContext, parent, folderName);
			if (folder == null) {

				ISecurityController securityController = libraryModule.getSecurityController(parent);
				boolean hasRights = securityController.checkPermission(libraryContext.getUser(),
						new Object[] { libraryModule.findNativeClass(IFolder.class), "write" });

				if (!hasRights) {
					throw new SDKException(
							libraryModule.getStaticString("library.createFolder.errors.noRightsOnFolder",
									parent.getName()), new String[0]);
				}

				folder = libraryModule.createFolder(libraryContext, parent, folderName);

				// The new folder is saved only if one was returned; a null result is passed back
				// to the caller.
				if (folder != null) {
					folder.save(libraryContext);
				}
			}
		} else {
			// With no parent, the segment is the first level of the path and is looked up directly
			// in the library.
			folder = libraryModule.getFolder(libraryContext, library, folderName);
			if (folder == null) {

				ISecurityController securityController = libraryModule.getSecurityController(library);
				boolean hasRights = securityController.checkPermission(libraryContext.getUser(),
						new Object[] { libraryModule.findNativeClass(IFolder.class), "write" });

				if (!hasRights) {
					throw new SDKException(
							libraryModule.getStaticString("library.createFolder.errors.noRightsOnLibrary"),
							new String[0]);
				}

				folder = libraryModule.createFolder(libraryContext, library, folderName);

				if (folder != null) {
					folder.save(libraryContext);
				}
			}
		}
		return folder;
	}

	/**
	 * The field name comes from the editor's field mapping. Both ILibrary and JDODataStore values
	 * are fetched again by id, and any other value gives null, which both callers turn into an
	 * IllegalArgumentException.
	 */
	public static ILibrary extractLibrary(ILibraryModule libraryModule, IServiceDefinition serviceDefinition, String fieldName) throws LibraryModuleException {
		Object libraryValue = serviceDefinition.getValue(fieldName);

		if (libraryValue != null && libraryValue instanceof ILibrary) {
			return libraryModule.getLibrary(((ILibrary) libraryValue).getId().toSerializable());
		} else if (libraryValue != null && libraryValue instanceof JDODataStore) {
			return libraryModule.getLibrary(((JDODataStore) libraryValue).getId());
		}

		return null;
	}
	
	public static List<String> getAuthorizedExtensions() {
		return CollectionUtils.createList(new String[] { "doc", "docx", "odt" });
	}

	/**
	 * Returns true only while the input property holds a collection, which matches the branch in
	 * extractInputFiles. saveOutput uses this to decide whether to reset the output property once
	 * or on every call.
	 */
	public static boolean isMultiple(IServiceDefinition serviceDefinition, IResource resource) {

		Object value = serviceDefinition.getValue("inputFileType");
		if (value instanceof IProperty) {
			Object propertyValue = resource.getValue(((IProperty) value).getName());
			if (propertyValue instanceof Collection<?>) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param serviceDefinition
	 * @param doc
	 * @throws Exception
	 */
	public static void acceptAllRevisions(IServiceDefinition serviceDefinition, Document doc) throws Exception {
		Boolean acceptAllRevisions = (Boolean) serviceDefinition
				.getValue("acceptAllRevisions");
		if (acceptAllRevisions != null && acceptAllRevisions.booleanValue()) {
			doc.acceptAllRevisions();
		}
	}

	/**
	 * @param serviceDefinition
	 * @param doc
	 */
	public static void clearComments(IServiceDefinition serviceDefinition, Document doc) {
		Boolean clearComments = (Boolean) serviceDefinition
				.getValue("clearComments");
		if (clearComments != null && clearComments.booleanValue()) {
			// 19: comment nodes
			NodeCollection comments = doc.getChildNodes(19, true);
			comments.clear();
		}
	}
}

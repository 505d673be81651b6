/*
 * Base for Aspose-based treatments: it gathers the input attachments named by the treatment
 * definition, passes each one to the subclass's treatment method, and stores the documents the
 * subclass produces. execute must come first in each call, because it stores the user context,
 * workflow instance and task that the helpers read back through fields. Output is written inside a
 * library transaction that saveOutput opens and commits; if anything throws during execute, an
 * active transaction is rolled back and the error is rethrown as SDKException. The isMultiple and
 * isFirst flags carry state from input gathering to output saving.
 */
package com.jallera.kit.connectors.treatments.valuation.base;

import com.aspose.words.Document;
import com.aspose.words.NodeCollection;
import com.galtefen.vdoc.connectors.aspose.editors.AsposeServiceConnectorEditor;
import com.galtefen.vdoc.connectors.aspose.helpers.AsposeFileTypeHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnector;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.webdrive.jdo.beans.JDODataStore;
import com.galtefen.webdrive.om.DocumentNode;
import com.galtefen.webdrive.om.FolderNode;
import com.jallera.kit.utils.AsposeUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Abstract base class for the aspose treatments
 *
 */
public abstract class AsposeTreatmentConnector extends BaseTreatmentConnector {

	private static final Logger LOG = Logger.getLogger(AsposeTreatmentConnector.class);

	protected ILibraryModule libraryModule;
	protected IContext userContext;
	protected IContext sysContext;
	protected IWorkflowInstance workflowInstance;
	protected ITaskInstance taskInstance;

	/**
	 * Read once from the workflow configuration when the class loads; the extension filter in
	 * extractInputFiles uses getAuthorizedExtensions, not this list.
	 */
	protected static final List<String> authorizedExtensionsList = Arrays.asList(Modules.getWorkflowModule()
			.getConfiguration().getStringArrayProperty("com.jallera.connector.aspose.conversion.authorized.extensions"));

	static {
		// Licence setup runs once per class load. A failure is only logged, so treatments still
		// run without a licence.
		try {
			final String licenceLocation = Constants.DEFAULT_STORAGE + "/custom/configuration/";
			AsposeUtils.initialize(licenceLocation);
		} catch (Exception e) {
			LOG.error("Aspose Licence not found! Document will be wartermarked.");
		}
	}

	@Override
	public void init() {
		libraryModule = Modules.getLibraryModule();
		// The system context resolves input paths, while output paths and folders use the caller's
		// context.
		sysContext = getWorkflowModule().getContextByLogin("sysadmin");
		super.init();
	}

	public int execute(IContext userContext, IWorkflowInstance workflowInstance, ITaskInstance taskInstance,
			Element elem) {

		// Any failure leaves by exception, so a normal return always yields 1.
		int result = 1;

		try {
			this.workflowInstance = workflowInstance;
			this.taskInstance = taskInstance;
			this.userContext = userContext;

			// Attachments are treated one by one in list order. An exception from any one of them
			// stops the loop, rolls back an open library transaction and is wrapped in
			// SDKException.
			List<IAttachment> arrAttachments = extractInputFiles(AsposeTreatmentConnectorEditor.FLD_INPUT_FILE_TYPE);

			if (!arrAttachments.isEmpty()) {
				for (IAttachment att : arrAttachments) {
					treatment(att, att.getName());
				}
			}
		} catch (final Exception e) {
			if (libraryModule.isTransactionActive())
				libraryModule.rollbackTransaction();

			throw new SDKException(e);
		} finally {
			// The library module is released after every call, on success or failure.
			Modules.releaseModule(libraryModule);
		}
		return result;
	}

	protected abstract void treatment(IAttachment attachment, String inputFileName) throws Exception;

	protected abstract List<String> getAuthorizedExtensions();

	/**
	 * The definition value may be an ILibrary or a JDODataStore, and both are reloaded by id. Any
	 * other value, including null, gives null so that callers can raise their own error.
	 */
	private ILibrary extractLibrary(String field) throws LibraryModuleException {

		ILibrary res = null;

		Object fld = getTreatmentDefinition().getValue(field);

		if (fld != null && fld instanceof ILibrary) {
			res = libraryModule.getLibrary(((ILibrary) fld).getId().toSerializable());
		} else if (fld != null && fld instanceof JDODataStore) {
			res = libraryModule.getLibrary(((JDODataStore) fld).getId());
		}

		return res;
	}

	protected final IWorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

	protected final ITaskInstance getTaskInstance() {
		return taskInstance;
	}

	/**
	 * Set by extractInputFiles when the input came from a collection. saveOutput then clears the
	 * output property only before the first save, so later outputs are added beside it; with a
	 * single input the property is cleared before each save. Both flags keep their values on this
	 * instance across calls.
	 */
	boolean isMultiple = false;
	boolean isFirst = true;

	/**
	 * Collects the input attachments from one of four shapes of definition value. Any other value,
	 * or null, yields an empty list, and then nothing is treated.
	 */
	private List<IAttachment> extractInputFiles(String fld) throws Exception {

		final List<IAttachment> arrAttachments = new ArrayList<>();

		final List<String> authorizedExtensions = getAuthorizedExtensions();

		final Object fldObj = getTreatmentDefinition().getValue(fld);

		if (fldObj instanceof IProperty) {
			// ==== Get attachment
			Object oRes = getWorkflowInstance().getValue(((IProperty) fldObj).getName());
			// Only a multi-valued property is filtered by the authorized extensions; a single
			// attachment is taken as is.
			if (oRes instanceof Collection) {
				isMultiple = true;
				for (IAttachment att : CollectionUtils.cast(oRes, IAttachment.class)) {
					if (authorizedExtensions
							.contains(AsposeFileTypeHelper.getExtensionFromFileName(att.getName()))) {
						arrAttachments.add(att);
					}
				}
			} else if (oRes != null) {
				arrAttachments.add((IAttachment) oRes);
			}
		} else if (fldObj instanceof DocumentNode) {
			IFile fle = libraryModule.getFile(((DocumentNode) fldObj).getId());
			// Only the first attachment is used. A file without any is skipped.
			final Collection<IAttachment> attachments = CollectionUtils.cast(libraryModule.getAttachments(fle), IAttachment.class);
			if (!attachments.isEmpty()) {
				arrAttachments.add(attachments.iterator().next());
			}
		} else if (fldObj instanceof Collection) {
			// Elements that are not DocumentNode are skipped. isMultiple is set as soon as the
			// collection has any element.
			Collection<?> col = (Collection<?>) fldObj;
			for (Object oTmp : col) {
				isMultiple = true;
				if (oTmp instanceof DocumentNode) {
					IFile fle = libraryModule.getFile(((DocumentNode) oTmp).getId());
					final Collection<IAttachment> attachments = CollectionUtils.cast(libraryModule.getAttachments(fle), IAttachment.class);
					if (!attachments.isEmpty()) {
						arrAttachments.add(attachments.iterator().next());
					}
				}
			}
		} else if (fldObj instanceof String) {

			// A string is a path expression. It is evaluated with the system context and looked up
			// in the library named by the companion field, here inputLibrary.
			String realPath = evaluateExpressions((String) fldObj, sysContext, getWorkflowInstance());

			final ILibrary lib = extractLibrary((String) AsposeServiceConnectorEditor.customSelectionFields.get(fld));
			if (lib == null) {
				throw new IllegalArgumentException(getStaticString(
						"aspose.services.wordValorizationService.library.not.exist", new String[] { "" }));
			}

			// Example: "model.docx" becomes "/model.docx", splits into one segment and is fetched
			// by name from the library root, while "contracts/model.docx" has two segments and
			// goes through getFileByPath. A path made only of slashes splits into an empty list,
			// and get(0) then throws IndexOutOfBoundsException.
			if (!realPath.startsWith("/")) {
				realPath = "/" + realPath;
			}

			final List<String> arrPath = StringUtils.splitAsListRemoveEmptyValues(realPath, "/");
			IFile fle = null;
			if (arrPath.size() > 1) {
				fle = libraryModule.getFileByPath(sysContext, lib, realPath);
			} else {
				fle = libraryModule.getFile(sysContext, lib, arrPath.get(0));
			}

			if (fle == null) {
				throw new IllegalArgumentException(getStaticString(
						"aspose.services.wordValorizationService.path.not.exist", new String[] { (String) fldObj }));
			}

			// As with document nodes, only the file's first attachment is used, and a file without
			// one adds nothing.
			final Collection<IAttachment> attachments = CollectionUtils
					.cast(libraryModule.getAttachments(fle), IAttachment.class);
			if (!attachments.isEmpty()) {
				arrAttachments.add(attachments.iterator().next());
			}
		}
		return arrAttachments;
	}

	/**
	 * Opens the transaction that execute rolls back on failure. The destination depends on the
	 * shape of the output definition value, and an unknown shape writes nothing but still commits.
	 */
	protected void saveOutput(ByteArrayInputStream bis, String outputFileName) throws Exception {
		// ==== Save output
		libraryModule.beginTransaction();

		final Object objOutput = getTreatmentDefinition().getValue(AsposeTreatmentConnectorEditor.FLD_OUTPUT_FILE_TYPE);
		if (objOutput instanceof IProperty) {
			if (!this.isMultiple || this.isFirst) {
				// Clearing first makes the new attachment replace earlier ones instead of joining
				// them.
				getWorkflowInstance().setValue(((IProperty) objOutput).getName(), null);
				this.isFirst = false;
			}

			getWorkflowModule().addAttachment(getWorkflowInstance(), ((IProperty) objOutput).getName(), outputFileName,
					bis);
		} else if (objOutput instanceof FolderNode) {
			IFolder outfold = libraryModule.getFolder(((FolderNode) objOutput).getId());
			createOrReplaceFile(outfold, outputFileName, bis);
		} else if (objOutput instanceof String) {
			IFolder outfold = null;
			// Each path segment is evaluated, then found or created beneath the previous folder,
			// starting at the library root; "reports/signed" gives "reports" in the root and
			// "signed" inside it. An empty path leaves no folder and raises
			// IllegalArgumentException.
			final String realPath = evaluateExpressions((String) objOutput, userContext, getWorkflowInstance());
			final ILibrary outLib = extractLibrary((String) AsposeServiceConnectorEditor.customSelectionFields
					.get(AsposeTreatmentConnectorEditor.FLD_OUTPUT_FILE_TYPE));
			if (outLib == null) {
				throw new IllegalArgumentException(getStaticString(
						"aspose.services.wordValorizationService.library.not.exist", new String[] { "" }));
			}

			final List<String> arrFold = StringUtils.splitAsListRemoveEmptyValues(realPath, "/");

			for (String folder : arrFold) {
				outfold = getOrCreateFolder(getWorkflowInstance(), libraryModule, userContext, outLib, outfold, folder);
			}
			if (outfold == null) {
				throw new IllegalArgumentException(getStaticString(
						"aspose.services.wordValorizationService.path.not.exist", new String[] { realPath }));
			}

			createOrReplaceFile(outfold, outputFileName, bis);

		}
		libraryModule.commitTransaction();
	}

	protected String getOutputFileName(final IAttachment attachment) {
		return getOutputFileName(attachment, null);
	}

	/**
	 * The name comes from the evaluated outputFileName expression, or else from the input
	 * attachment's name. Only the text after the last dot is replaced: "a.b.docx" with "pdf" gives
	 * "a.b.pdf", and "report" gives "report.pdf". A null or empty extension keeps the name
	 * unchanged.
	 */
	protected String getOutputFileName(final IAttachment attachment, String replaceExtension) {
		String outputFileName = (String) getTreatmentDefinition().getValue(AsposeTreatmentConnectorEditor.FLD_OUTPUT_FILE_NAME);
		if (StringUtils.isEmpty(outputFileName)) {
			outputFileName = attachment.getName();
		} else {
			outputFileName = evaluateExpressions(outputFileName, userContext, getWorkflowInstance());
		}

		if (StringUtils.isNotEmpty(replaceExtension)) {
			if (outputFileName.contains(".")) {
				outputFileName = outputFileName.substring(0, outputFileName.lastIndexOf(".")) + "."
						+ replaceExtension;
			} else {
				outputFileName += "." + replaceExtension;
			}
		}
		return outputFileName;
	}

	/**
	 * An existing file of the same name is deleted and purged from the trash before the new one is
	 * created, so the name is free for it.
	 */
	private void createOrReplaceFile(IFolder outfold, String fileName, ByteArrayInputStream bis)
			throws LibraryModuleException {
		IFile file = libraryModule.getFile(userContext, outfold, fileName);
		if (file != null) {
			file.delete(userContext);
			file.deleteFromTrash();
		}

		libraryModule.createFile(userContext, outfold, fileName, null, bis);
	}

	/**
	 * Finds a folder by its evaluated name under parent, or under the library root when parent is
	 * null. It creates a missing folder only if the context's user holds write permission on that
	 * parent or library, and raises SDKException otherwise. A created folder is saved before it is
	 * returned.
	 */
	protected final IFolder getOrCreateFolder(IResource resource, ILibraryModule libraryModule,
			IContext libraryContext, ILibrary rootLibrary, IFolder parent, String name) throws LibraryModuleException {

		name = evaluateExpressions(name, userContext, resource);

		IFolder res = null;
		if (parent != null) {
			res = libraryModule.getFolder(libraryContext, parent, name);
			if (res == null) {
				// security control
				final ISecurityController sc = libraryModule.getSecurityController(parent);
				boolean allowed = sc.checkPermission(libraryContext.getUser(), new Object[] {
						libraryModule.findNativeClass(IFolder.class), "write" });
				if (!allowed) {
					throw new SDKException(getStaticString("library.createFolder.errors.noRightsOnFolder",
							new String[] { parent.getName() }), new String[0]);
				}

				res = libraryModule.createFolder(libraryContext, parent, name);
				if (res != null) {
					res.save(libraryContext);
				}
			}
		} else {
			res = libraryModule.getFolder(libraryContext, rootLibrary, name);
			if (res == null) {
				// security control
				final ISecurityController sc = libraryModule.getSecurityController(rootLibrary);
				boolean allowed = sc.checkPermission(libraryContext.getUser(), new Object[] {
						libraryModule.findNativeClass(IFolder.class), "write" });
				if (!allowed) {
					throw new SDKException(getStaticString("library.createFolder.errors.noRightsOnLibrary"),
							new String[0]);
				}

				res = libraryModule.createFolder(libraryContext, rootLibrary, name);
				if (res != null) {
					res.save(libraryContext);
				}
			}
		}
		return res;
	}

	protected void acceptAllRevisions(final Document doc) throws Exception {
		final Boolean acceptAllRevisions = (Boolean) getTreatmentDefinition().getValue("acceptAllRevisions");
		if (acceptAllRevisions != null && acceptAllRevisions) {
			doc.acceptAllRevisions();
		}

	}

	/**
	 * The deep search gathers comments in every story, and clearing the collection removes those
	 * nodes from the document.
	 */
	protected void clearComments(final Document doc) {
		final Boolean clearComments = (Boolean) getTreatmentDefinition().getValue("clearComments");
		if (clearComments != null && clearComments) {
			NodeCollection nc = doc.getChildNodes(com.aspose.words.NodeType.COMMENT, true);
			nc.clear();
		}
	}
}

package com.jallera.kit.utils;

import com.galtefen.commons.exceptions.SDKExtensionException;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class for manipulating attachments
 * 
 */
public class AttachmentUtils {

	public static final int MAX_HISTORIZE_TARGET_ATTACHMENTS = 100;
	private static final Logger LOG = Logger.getLogger(AttachmentUtils.class);

	/**
	 * Copies each attachment of the source property into the target property of the same resource.
	 * A file whose content checksum and name already match a target file is skipped, and a copy
	 * whose name clashes is renamed. Both property names must be non-empty, or nothing is copied.
	 */
	public static void copyAttachments(IContext context, IWorkflowModule workflowModule, IResource resource,
			String sourceAttachmentPropertyName, String targetAttachmentPropertyName)
			throws WorkflowModuleException, IOException {

		if (StringUtils.isNotEmpty(sourceAttachmentPropertyName) && StringUtils.isNotEmpty(targetAttachmentPropertyName)) {

			Collection<IAttachment> sourceAttachments = CollectionUtils
					.cast(workflowModule.getAttachments(resource, sourceAttachmentPropertyName), IAttachment.class);

			// checksums of the target attachments, used to skip files already copied
			Set<String> customTargetCRCs = new HashSet<>();
			if (CollectionUtils.isNotEmpty(sourceAttachments)) {

				List<IAttachment> targetAttachments = CollectionUtils.castToList(
						workflowModule.getAttachments(resource, targetAttachmentPropertyName), IAttachment.class);

				if (CollectionUtils.isNotEmpty(targetAttachments)) {

					for (IAttachment targetAttachment : targetAttachments) {
						customTargetCRCs.add(getCustomCRC(targetAttachment));
					}

				} else {
					targetAttachments = new ArrayList<IAttachment>();
				}

				for (IAttachment sourceAttachment : sourceAttachments) {

					String customSourceCRC = getCustomCRC(sourceAttachment);

					if (!customTargetCRCs.contains(customSourceCRC)) {

						// Only DBFile and TempUploadFile are handled; any other attachment type
						// throws IllegalArgumentException here.
						String oldName = internalName(sourceAttachment);
						// Empty when the name is free; otherwise a numbered variant (see
						// getNewFileName).
						String newName = getNewFileName(targetAttachments, sourceAttachment);

						IAttachment targetAttachment = null;

						if (sourceAttachment instanceof DBFile) {

							if (StringUtils.isNotEmpty(newName)) {
								// The source is renamed only for the add call so the copy carries
								// the unique name, and the original name is put back right after.
								sourceAttachment.setName(newName);
							}

							targetAttachment = workflowModule.addAttachment(resource, targetAttachmentPropertyName,
									sourceAttachment);

							if (StringUtils.isNotEmpty(newName)) {
								sourceAttachment.setName(oldName);
							}

						} else if (sourceAttachment instanceof TempUploadFile) {

							String targetAttachmentName = oldName;

							if (StringUtils.isNotEmpty(newName)) {
								targetAttachmentName = newName;
							}

							InputStream fis = null;

							try {
								fis = sourceAttachment.getInputStream();
								targetAttachment = workflowModule.addAttachment(resource, targetAttachmentPropertyName,
										targetAttachmentName, fis);
							} catch (Exception e) {
								throw new IOException(
										"AttachmentUtils.copyAttachments() method error :" + e, e);
							} finally {
								com.galtefen.vdp.utils.StreamUtils.CloseSafe(fis);
							}
						}

						if (targetAttachment != null) {
							// Each copy is appended so later sources in this call see its name,
							// which gives two same-named sources distinct names.
							targetAttachments.add(targetAttachment);
						}
					}
				}
			}
		} else {
			new SDKExtensionException(
					"AttachmentUtils.copyAttachments() method error : the properties are mandatories "
							+ "sourceAttachmentPropertyName " + sourceAttachmentPropertyName
							+ " targetAttachmentPropertyName " + targetAttachmentPropertyName);
		}

	}

	/**
	 * The key is the CRC32 of the content followed by the name, lowercased. For example, CRC
	 * 123456 and "Doc.PDF" give "123456doc.pdf". A null attachment or a read failure gives null.
	 */
	private static String getCustomCRC(IAttachment attachment) throws IOException {

		String customCRC = null;
		if (attachment != null) {

			InputStream fis = null;
			try {
				fis = attachment.getInputStream();
				long systemCRC = CRCUtils.getCRC32FromInputStream(fis);
				customCRC = StringUtils.toLowerCase(String.valueOf(systemCRC) + attachment.getName());
			} catch (Exception e) {
				new SDKExtensionException("AttachmentUtils.getCustomCRC() method error" + e);
			} finally {
				com.galtefen.vdp.utils.StreamUtils.CloseSafe(fis);
			}
		}

		return customCRC;
	}

	private static String internalName(Object file) {
		if (file == null) {
			return null;
		}
		if (file instanceof DBFile) {
			return ((DBFile) file).getName();
		}
		if (file instanceof TempUploadFile) {
			return ((TempUploadFile) file).getName();
		}
		throw new IllegalArgumentException("Invalide tmpFile type.");
	}

	/**
	 * Names match case-insensitively, and a null name never matches.
	 */
	private static int internalIndexOf(List<IAttachment> attachments, String originalName) {
		if (originalName == null) {
			return -1;
		}
		for (int i = 0; i < attachments.size(); i++) {
			if (originalName.equalsIgnoreCase(internalName(attachments.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns "" when the name is free and the unchanged name when the list is empty. Otherwise it
	 * returns the first free numbered name: with "report.pdf" and "report2.pdf" present,
	 * "report.pdf" becomes "report3.pdf". Only the last dot splits off the extension, so
	 * "a.tar.gz" becomes "a.tar2.gz" and "notes" becomes "notes2".
	 */
	private static String getNewFileName(List<IAttachment> attachments, IAttachment file) {

		String newName = "";

		if (file != null) {

			if (CollectionUtils.isEmpty(attachments)) {
				return file.getName();
			}

			if (internalIndexOf(attachments, file.getName()) > -1) {

				// generate unique name
				String name = file.getName();
				String extension = null;
				int pos = name.lastIndexOf('.');
				if (pos > -1) {
					extension = name.substring(pos + 1);
					name = name.substring(0, pos);
				}

				newName = file.getName();

				int i = 2;
				while (internalIndexOf(attachments, newName) > -1) {
					newName = name + i;
					if (extension != null) {
						newName += "." + extension;
					}
					i++;
				}
			}
		}

		return newName;
	}

}

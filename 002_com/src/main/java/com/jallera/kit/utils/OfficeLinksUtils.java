/*
 * Stores and looks up records that tie a file, identified by its protocol URI and an optional
 * checksum, to a conversion date and a thumbnail attachment. These records live in the OfficeLinks
 * table of the DB catalog of the vdockitApp project. getOfficeLinkCatalog resolves that catalog
 * for the configured organization, and both getLinkByFile and saveLink call it first.
 * getLinkByFile queries the table through its DEFAULT view and turns the first hit into an
 * OfficeLink with buildOfficeLink, while saveLink writes a new record inside a transaction. Each
 * method takes its own module instances and releases them in finally, and failures inside the try
 * blocks are rethrown wrapped in SDKException.
 */
package com.jallera.kit.utils;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.structs.OfficeLink;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.Validate;

public class OfficeLinksUtils {

	/**
	 * Project, catalog, table and view that every lookup targets. The Validate messages and the
	 * catalog lookup repeat some of these as literals, so a rename must update those too.
	 */
	public static final String PROJECT_NAME = "vdockitApp";
	public static final String CATALOG_NAME = "DB";
	public static final String TABLE_NAME = "OfficeLinks";
	public static final String VIEW_NAME = "DEFAULT";

	public static final String FIELD_CONVERTED_DATE = "convertedDate";
	public static final String FIELD_FILE = "file";
	public static final String FIELD_CHECKSUM = "checksum";
	public static final String FIELD_THUMBNAIL = "thumbnail";
	
	public static final String PROPERTY_MAX_TARGET_MAX_WIDTH = "com.jallera.kit.attachment.thumbnail.width";
	public static final String PROPERTY_MAX_TARGET_MAX_HEIGHT = "com.jallera.kit.attachment.thumbnail.height";
	
	private static final Logger LOG = Logger.getLogger(OfficeLinksUtils.class);

	/**
	 * Returns null when nothing matches; otherwise it uses the single row the count limit allows.
	 * With a null or empty checksum only the file URI is constrained, so any record for that file
	 * can match.
	 */
	public static OfficeLink getLinkByFile(IProtocolSupport protocolSupport, String checksum) {
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		ByteArrayInputStream bais = null;

		try {
			ICatalog catalog = getOfficeLinkCatalog();
			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.getSysadminContext(), catalog, TABLE_NAME);
			Validate.notNull(resourceDefinition, "Unable to retrieve the following resource definition: 'OfficeLinks'");
			IView view = workflowModule.getView(workflowModule.getSysadminContext(), resourceDefinition, VIEW_NAME);
			Validate.notNull(view, "Unable to retrieve the following view: 'DEFAULT'");
			// The view's stored XML definition is the template for the query controller. The start
			// and count settings and the equality constraints then narrow it to one row.
			bais = new ByteArrayInputStream(view.getXmlDefinition());
			IViewController viewController = workflowModule.getViewController(workflowModule.getSysadminContext(), catalog.getProject(), bais);
			viewController.setStart(0);
			viewController.setCount(1);
			viewController.addEqualsConstraint(FIELD_FILE, protocolSupport.getProtocolURI());
			if (StringUtils.isNotEmpty(checksum)) {
				viewController.addEqualsConstraint(FIELD_CHECKSUM, checksum);
			}
			Collection<? extends IResource> resources = viewController.evaluate(resourceDefinition);

			if (resources == null || resources.size() == 0)
				return null;
			else
				return buildOfficeLink(resources.iterator().next());

		} catch (Exception e) {
			// Validate failures (IllegalArgumentException) and SDK errors are wrapped alike. If
			// the failure came before the view was read, bais is still null when the finally block
			// runs.
			throw new SDKException(e);
		} finally {
			Modules.releaseModule(workflowModule);
			com.galtefen.vdoc.sdk.utils.StreamUtils.CloseSafe(bais);
		}
	}

	/**
	 * Creates a new record on every call; nothing here checks for an existing record with the same
	 * file or checksum. The plain fields are saved first, then the thumbnail is set and the record
	 * saved again, all in one transaction that is rolled back on any exception.
	 */
	public static void saveLink(OfficeLink link) {
		IWorkflowModule workflowModule = Modules.getWorkflowModule();

		try {
			ICatalog catalog = getOfficeLinkCatalog();
			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.getSysadminContext(), catalog, TABLE_NAME);
			Validate.notNull(resourceDefinition, "Unable to retrieve the following resource definition: 'OfficeLinks'");

			workflowModule.beginTransaction();
			IResource resource = workflowModule.createStorageResource(workflowModule.getSysadminContext(), resourceDefinition, link.getReference(), link.getLabel());
			resource.setValue(FIELD_FILE, link.getProtocolSupport());
			resource.setValue(FIELD_CONVERTED_DATE, link.getConvertedDate());
			resource.setValue(FIELD_CHECKSUM, link.getChecksum());
			resource.save(workflowModule.getSysadminContext());

			// thumbnail management
			if (link.getThumbnailAttachment() != null) {
				resource.setValue(FIELD_THUMBNAIL, link.getThumbnailAttachment());
			} else {
				// Without an existing thumbnail attachment, a new one is created from the link's
				// input stream and named after the file URI plus ".png". For example, a URI ending
				// in report.docx gives an attachment name ending in report.docx.png.
				workflowModule.addAttachment(resource, FIELD_THUMBNAIL, link.getProtocolSupport().getProtocolURI() + ".png", link.getThumbnailInputStream());
			}

			resource.save(workflowModule.getSysadminContext());
			workflowModule.commitTransaction();
		} catch (Exception e) {
			workflowModule.rollbackTransaction();
			throw new SDKException(e);
		} finally {
			Modules.releaseModule(workflowModule);
		}
	}
	
	/**
	 * Reads the system reference and title plus the three stored fields, and the casts assume the
	 * value types saveLink stored. Of the thumbnail field only the first attachment is kept, and
	 * an empty collection leaves the thumbnail unset.
	 */
	private static OfficeLink buildOfficeLink(IResource resource) {
		OfficeLink officeLink = new OfficeLink(resource);
		officeLink.setReference((String) resource.getValue("sys_Reference"));
		officeLink.setLabel((String) resource.getValue("sys_Title"));
		officeLink.setConvertedDate((Date) resource.getValue(FIELD_CONVERTED_DATE));
		officeLink.setProtocolSupport((IProtocolSupport) resource.getValue(FIELD_FILE));
		officeLink.setChecksum((String) resource.getValue(FIELD_CHECKSUM));
		if (resource.getValue(FIELD_THUMBNAIL) != null) {
			Collection<IAttachment> attachments = CollectionUtils.cast(resource.getValue(FIELD_THUMBNAIL), IAttachment.class);
			if (CollectionUtils.isNotEmpty(attachments)) {
				officeLink.setThumbnailProtocolSupport(attachments.iterator().next());
			}
		}
		return officeLink;
	}

	public static ICatalog getOfficeLinkCatalog() {
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		IDirectoryModule directoryModule = Modules.getDirectoryModule();
		ICatalog catalog = null;

		try {
			// The organization name comes from a portal configuration property, falling back to
			// "DefaultOrganization" when unset.
			String organizationName = Modules.getPortalModule().getConfiguration().getStringProperty("vdoc.kit.viewer.conversion.organization.name", "DefaultOrganization");
			IOrganization organization = directoryModule.getOrganization(directoryModule.getSysadminContext(), organizationName);
			IProject project = VDocManagers.getProjectManager().getProjectByName(PROJECT_NAME, (Organization) organization);
			Validate.notNull(project, "Unable to retrieve the following project: 'vdockitApp'");

			catalog = workflowModule.getCatalog(workflowModule.getSysadminContext(), "DB", 4, project);
			Validate.notNull(catalog, "Unable to retrieve the following catalog: 'DB'");

		} catch (Exception e) {
			// A null catalog is never returned, because Validate throws first and that failure is
			// rethrown here as SDKException.
			workflowModule.rollbackTransaction();
			throw new SDKException(e);
		} finally {
			Modules.releaseModule(directoryModule);
			Modules.releaseModule(workflowModule);
		}
		return catalog;
	}

}

/*
 * Stores and finds links between an office file and its converted output in the OfficeLinks table
 * of the DB catalog of the vdockitApp project. getOfficeLinkCatalog resolves that catalog, and
 * both public methods call it before reaching the table's resource definition under the sysadmin
 * context. getLinkByFile queries the DEFAULT view for the first row that matches a file URI and an
 * optional checksum, then builds an OfficeLink from it; saveLink writes one such row with its
 * thumbnail inside a transaction. Each method takes its own modules and releases them in finally,
 * and failures come out as SDKException.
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
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.structs.OfficeLink;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.Validate;

/**
 * Office link utils
 */
public class OfficeLinksUtils {
	
	/**
	 * These names are looked up at run time, so a name with no matching definition makes the
	 * Validate checks below fail.
	 */
	public static final String PROJECT_NAME 	= "vdockitApp";
	public static final String CATALOG_NAME 	= "DB";
	public static final String TABLE_NAME 		= "OfficeLinks";
	public static final String VIEW_NAME 		= "DEFAULT";
	/**
	 * These field names are shared by the query constraints, the writes in saveLink and the reads
	 * in buildOfficeLink.
	 */
	public static final String FIELD_CONVERTED_DATE = "convertedDate";
	public static final String FIELD_FILE 			= "file";
	public static final String FIELD_CHECKSUM 		= "checksum";
	public static final String FIELD_THUMBNAIL 		= "thumbnail";
	
	public static final String PROPERTY_MAX_TARGET_MAX_WIDTH = "com.jallera.kit.attachment.thumbnail.width";
	public static final String PROPERTY_MAX_TARGET_MAX_HEIGHT = "com.jallera.kit.attachment.thumbnail.height";
	
	private static final Logger LOG = Logger.getLogger(OfficeLinksUtils.class);
	
	/**
	 * @param protocolSupport Office file
	 * @param checksum The checksum of the protocol support
	 * @return A link to the office document in the storage
	 */
	public static OfficeLink getLinkByFile(IProtocolSupport protocolSupport, String checksum) {
		IWorkflowModule workflowModule =  Modules.getWorkflowModule();
		ByteArrayInputStream bais = null;
		
		try {
			ICatalog catalog = getOfficeLinkCatalog();
			
			// Validate throws IllegalArgumentException when the definition or view is missing, and
			// the catch below wraps it in SDKException like any other failure.
			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.getSysadminContext(), catalog, OfficeLinksUtils.TABLE_NAME);
			Validate.notNull(resourceDefinition, "Unable to retrieve the following resource definition: '" + OfficeLinksUtils.TABLE_NAME + "'");
			
			IView view = workflowModule.getView(workflowModule.getSysadminContext(), resourceDefinition, OfficeLinksUtils.VIEW_NAME);
			Validate.notNull(view, "Unable to retrieve the following view: '" + OfficeLinksUtils.VIEW_NAME + "'");
			// The view's stored XML definition drives the view controller's query, and the stream
			// is closed in finally.
			bais = new ByteArrayInputStream(view.getXmlDefinition());
			
			IViewController viewController = workflowModule.getViewController(workflowModule.getSysadminContext(), catalog.getProject(), bais);
			viewController.setStart(0);
			// Only one row is fetched, so if several rows match, whichever one the view returns
			// first wins.
			viewController.setCount(1);
			viewController.addEqualsConstraint(OfficeLinksUtils.FIELD_FILE, protocolSupport.getProtocolURI());
			// With a null or empty checksum the match is on the file URI alone, so any stored
			// conversion of that file is returned.
			if (StringUtils.isNotEmpty(checksum))
				viewController.addEqualsConstraint(OfficeLinksUtils.FIELD_CHECKSUM, checksum);
			
			Collection<? extends IResource> resources = viewController.evaluate(resourceDefinition);
			// No match gives null rather than an exception, so callers must check for it.
			if (resources == null || resources.size() == 0)
				return null;
			
			return buildOfficeLink(resources.iterator().next());
			
		} catch (Exception e) {
			throw new SDKException(e);
			
		} finally {
			Modules.releaseModule(workflowModule);
			StreamUtils.CloseSafe(bais);
		}
	}
	
	/**
	 * Creates one OfficeLinks row whose system reference and title come from the link, all inside
	 * one transaction; any failure rolls back and is rethrown as SDKException.
	 */
	public static void saveLink(OfficeLink link) {
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		
		try {
			ICatalog catalog = OfficeLinksUtils.getOfficeLinkCatalog();
			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.getSysadminContext(), catalog, OfficeLinksUtils.TABLE_NAME);
			Validate.notNull(resourceDefinition, "Unable to retrieve the following resource definition: '" + OfficeLinksUtils.TABLE_NAME + "'");
			
			workflowModule.beginTransaction();
			IResource resource = workflowModule.createStorageResource(workflowModule.getSysadminContext(), resourceDefinition, link.getReference(), link.getLabel());
			
			resource.setValue(OfficeLinksUtils.FIELD_FILE, link.getProtocolSupport());
			resource.setValue(OfficeLinksUtils.FIELD_CONVERTED_DATE, link.getConvertedDate());
			resource.setValue(OfficeLinksUtils.FIELD_CHECKSUM, link.getChecksum());
			// The row is saved with its plain fields before the thumbnail is set and saved again
			// afterwards; both saves are in the same transaction, so a failure in the second also
			// undoes the first.
			resource.save(workflowModule.getSysadminContext());
			
			if (link.getThumbnailAttachment() != null) {
				resource.setValue(OfficeLinksUtils.FIELD_THUMBNAIL, link.getThumbnailAttachment());
				
			} else {
				// Without an existing attachment, one is built from the link's thumbnail stream
				// and named after the file URI plus .png, so report.docx gives report.docx.png.
				workflowModule.addAttachment(resource, OfficeLinksUtils.FIELD_THUMBNAIL, link.getProtocolSupport().getProtocolURI() + ".png", link.getThumbnailInputStream());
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
	 * Copies a stored row into a new OfficeLink, taking the thumbnail only from the first
	 * attachment when the field holds any.
	 */
	@SuppressWarnings("unchecked")
	private static OfficeLink buildOfficeLink(IResource resource) {
		OfficeLink officeLink = new OfficeLink(resource);
		
		officeLink.setReference((String) resource.getValue("sys_Reference"));
		officeLink.setLabel((String) resource.getValue("sys_Title"));
		officeLink.setConvertedDate((Date) resource.getValue(OfficeLinksUtils.FIELD_CONVERTED_DATE));
		officeLink.setProtocolSupport((IProtocolSupport) resource.getValue(OfficeLinksUtils.FIELD_FILE));
		officeLink.setChecksum((String) resource.getValue(OfficeLinksUtils.FIELD_CHECKSUM));
		if (resource.getValue(OfficeLinksUtils.FIELD_THUMBNAIL) != null) {
			Collection<IAttachment> attachments = CollectionUtils.cast(resource.getValue(OfficeLinksUtils.FIELD_THUMBNAIL), IAttachment.class);
			if (CollectionUtils.isNotEmpty(attachments))
				officeLink.setThumbnailProtocolSupport(attachments.iterator().next());
		}
		
		return officeLink;
	}
	
	/**
	 * @return The catalog which holds storage office links.
	 */
	public static ICatalog getOfficeLinkCatalog() {
		IWorkflowModule workflowModule =  Modules.getWorkflowModule();
		IDirectoryModule directoryModule = Modules.getDirectoryModule();
		ICatalog catalog = null;
		
		try {
			// When the configuration property is not set, the organization name falls back to
			// DefaultOrganization.
			String organizationName = Modules.getPortalModule().getConfiguration().getStringProperty("vdoc.kit.viewer.conversion.organization.name", "DefaultOrganization");
			IOrganization organization = directoryModule.getOrganization(directoryModule.getSysadminContext(), organizationName);
			
			IProject project = VDocManagers.getProjectManager().getProjectByName(PROJECT_NAME, (Organization) organization);
			Validate.notNull(project, "Unable to retrieve the following project: '" + PROJECT_NAME + "'");
			
			// 4: catalog type
	   		catalog = workflowModule.getCatalog(workflowModule.getSysadminContext(), CATALOG_NAME, 4, project);
			Validate.notNull(catalog, "Unable to retrieve the following catalog: '" + CATALOG_NAME + "'");
			
			
		} catch (Exception e) {
			workflowModule.rollbackTransaction();
			
			// A missing project or catalog fails its Validate check and ends here, so the method
			// never returns null.
			throw new SDKException(e);
		} finally {
			Modules.releaseModule(directoryModule);
			Modules.releaseModule(workflowModule);
		}
		
		return catalog;
	}
	
	
}

/*
 * Links attachment storage events to the thumbnail feature. After a file is saved, if the workflow
 * configuration enables preview display, it queues an asynchronous thumbnail event and points each
 * queued event at the saved file. Before a file is deleted, it deletes the thumbnail resource, but
 * only when a project named vdockitApp exists in the configured organization. Each module it
 * acquires is released in a finally block.
 */
package com.jallera.kit.triggers;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.triggers.base.BaseObjectTrigger;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.Collection;

public class AttachmentTrigger extends BaseObjectTrigger <DBFile> {
	
	private static final Logger LOG = Logger.getLogger(AttachmentTrigger.class);
				
    @Override
    public void onAfterSave(DBFile dBFile) {
		super.onAfterSave(dBFile);
		IWorkflowModule workflowModule = null;
		try {
			workflowModule = Modules.getWorkflowModule();
						
			final String globalCustomAttachmentThumbnailDisplayKey = "vdoc.kit.behaviors.attachments.display.preview";
			String customAttachmentThumbnailDisplayValue = workflowModule.getConfiguration().getStringProperty(globalCustomAttachmentThumbnailDisplayKey, "false");
			
			// Preview display counts as enabled only when the property equals "true" ignoring
			// case. An empty value or any other value leaves the save without a thumbnail event.
			if((!StringUtils.isNotEmpty(customAttachmentThumbnailDisplayValue)) || (!StringUtils.equalsIgnoreCase(customAttachmentThumbnailDisplayValue, "true"))) {
				
			} else {
				// Each queue event returned is given the saved file's protocol URI, which ties the
				// background event to this file.
				Collection<QueueEvent> queueEvents = VDocServices.getTriggerService().triggerEvent(this.getContext(), AsyncThumbnailTrigger.TRIGGER_NAME, AsyncThumbnailTrigger.TRIGGER_METHOD_FIRE_CREATE_THUMBNAIL, true, 0, new Serializable[0]);
				for (QueueEvent queueEvent:queueEvents) {
					queueEvent.setObjectUri(dBFile.getProtocolURI());	
				}
			}
		} finally {			
			Modules.releaseModule(workflowModule);
		}		
    }
    

    @Override
    public void onBeforeDelete(final DBFile dBFile) {
		super.onBeforeDelete(dBFile);

		if ((null != dBFile) && !StringUtils.contains(dBFile.getName(), AttachmentThumbnailHelper.PREFIX_THUMBNAIL_NAME)) {
			final IDirectoryModule directoryModule = Modules.getDirectoryModule();
			
			try {
				// The organization name comes from the portal configuration and defaults to
				// DefaultOrganization. If no vdockitApp project exists in that organization, the
				// thumbnail is left in place. Any failure is rethrown as an SDKException.
				String organizationName = Modules.getPortalModule().getConfiguration().getStringProperty("vdoc.kit.viewer.conversion.organization.name", "DefaultOrganization");
		
				IOrganization organization = directoryModule.getOrganization(directoryModule.getSysadminContext(), organizationName);
				
				IProject project = VDocManagers.getProjectManager().getProjectByName("vdockitApp", ((Organization) organization));
				
				if(null == project) {
				} else {
					
					AttachmentThumbnailHelper.deleteThumbnail(getContext(), dBFile);
				}
				
			} catch (Exception e) {
				throw new SDKException(e);
			} finally {
				Modules.releaseModule(directoryModule);
			}
		}
    }
}

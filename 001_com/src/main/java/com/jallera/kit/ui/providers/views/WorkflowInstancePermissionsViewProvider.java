/*
 * Gathers the users granted on a workflow instance through permission fields whose names come from
 * the catalog configuration. The constructor loads the instance named by the navigate context.
 * getObjects reloads it, reads each field name from a property keyed by the workflow container
 * name, and merges the users found in the user, group, organization and profile fields into one
 * set. fetchLine turns each user into a row with the full name and organization label.
 */
package com.jallera.kit.ui.providers.views;

import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.utils.ConfigurationUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists the users granted on a workflow instance through the configured permission fields.
 */
public class WorkflowInstancePermissionsViewProvider extends BaseViewProvider implements ICollectionViewProvider<IUser> {
		
	public static final String COLUMN_FULL_NAME = "fullName";
	public static final String COLUMN_ORGANIZATION = "organization";
	
	private static final Logger LOG = Logger.getLogger(WorkflowInstancePermissionsViewProvider.class);
	/**
	 * Null when the context names no instance or the lookup fails, in which case getObjects
	 * returns an empty set; each getObjects call replaces it with a reloaded copy.
	 */
	protected IWorkflowInstance worklfowInstance;
	
	public WorkflowInstancePermissionsViewProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
		try {
			String wiId = context.getObjectName();
			if (StringUtils.isNotEmpty(wiId)) {
				worklfowInstance = this.getWorkflowModule().getWorkflowInstance(wiId);
			}
		} catch (Exception e) {
			// A failed lookup is reported and leaves the instance null; construction still
			// completes.
			Navigator.getNavigator().processErrors(e, true);
		}
	}
	
	public Collection<IUser> getObjects() {

		// A set, so a user reached through several fields is kept once whenever the user objects
		// compare equal.
		Set<IUser> retUsers = new HashSet<IUser>();
		
		try {
			if (worklfowInstance == null || worklfowInstance.getId() == null) {
				return retUsers;
			}
			
			// fresh workflow instance
			worklfowInstance = (IWorkflowInstance) getWorkflowModule().getElementByProtocolURI(worklfowInstance.getProtocolURI());
			
			IConfiguration configuration = worklfowInstance.getCatalog().getConfiguration();
			String workflowContainerName = worklfowInstance.getWorkflow().getWorkflowContainer().getName();
			// Property keys embed the container name, so a container named X reads
			// vdoc.kit.behaviors.document.permissions.X.fields.user.name. Each property defaults
			// to an empty string.
			String userFieldName = ConfigurationUtils.getStringUserProperty(configuration, 
					"vdoc.kit.behaviors.document.permissions." + workflowContainerName + ".fields.user.name", "");
			String usersFieldName = ConfigurationUtils.getStringUserProperty(configuration, 
					"vdoc.kit.behaviors.document.permissions." + workflowContainerName + ".fields.users.name", "");
			String groupFieldName = ConfigurationUtils.getStringUserProperty(configuration, 
					"vdoc.kit.behaviors.document.permissions." + workflowContainerName + ".fields.group.name", "");
			String groupsFieldName = ConfigurationUtils.getStringUserProperty(configuration, 
					"vdoc.kit.behaviors.document.permissions." + workflowContainerName + ".fields.groups.name", "");
			String organizationFieldName = ConfigurationUtils.getStringUserProperty(configuration, 
					"vdoc.kit.behaviors.document.permissions." + workflowContainerName + ".fields.organization.name", "");
			String organizationsFieldName = ConfigurationUtils.getStringUserProperty(configuration, 
					"vdoc.kit.behaviors.document.permissions." + workflowContainerName + ".fields.organizations.name", "");
			String profilFieldName = ConfigurationUtils.getStringUserProperty(configuration, 
					"vdoc.kit.behaviors.document.permissions." + workflowContainerName + ".fields.profile.name", "");
		
			// Each cast assumes the configured field holds that type; a mismatch throws, and the
			// catch returns the users collected so far.
			IUser user = (IUser) worklfowInstance.getValue(userFieldName);
			if (user != null) {
				retUsers.add(user);
			}
			
			Collection<IUser> users = CollectionUtils.cast(worklfowInstance.getValue(usersFieldName), IUser.class);
			if (CollectionUtils.isNotEmpty(users)) {
				retUsers.addAll(users);
			}
			
			IGroup group = (IGroup) worklfowInstance.getValue(groupFieldName);
			if (group != null) {
				// Groups contribute getAllMembers, while organizations and the profile contribute
				// getMembers.
				retUsers.addAll(group.getAllMembers());
			}

			Collection<IGroup> groups = CollectionUtils.cast(worklfowInstance.getValue(groupsFieldName), IGroup.class);
			if (CollectionUtils.isNotEmpty(groups)) {
				for (IGroup igroup : groups) {
					retUsers.addAll(igroup.getAllMembers());
				}
			}

			IOrganization organization = (IOrganization) worklfowInstance.getValue(organizationFieldName);
			if (organization != null) {
				retUsers.addAll(organization.getMembers());
			}
			
			Collection<IOrganization> organizations = CollectionUtils.cast(worklfowInstance.getValue(organizationsFieldName), IOrganization.class);
			if (CollectionUtils.isNotEmpty(organizations)) {
				for (IOrganization iorganization : organizations) {
					retUsers.addAll(iorganization.getMembers());
				}
			}

			IProfile profile = (IProfile) worklfowInstance.getValue(profilFieldName);
			if (profile != null) {
				retUsers.addAll(profile.getMembers());
			}
		} catch (Exception e) {
			// Errors are reported, and the partly filled set is still returned.
			Navigator.getNavigator().processErrors(e, true);
		}
	
		return retUsers;
	}

	@Override
	public ViewModelItem fetchLine(IUser user) {
		ViewModelItem viewModelItem = new ViewModelItem();
		// The user object is the row key, and the organization column reads the label of the
		// user's organization.
		viewModelItem.setKey(user);
		viewModelItem.setValue(COLUMN_FULL_NAME, user.getFullName());
		viewModelItem.setValue(COLUMN_ORGANIZATION, user.getOrganization().getLabel());
		return viewModelItem;
	}
	
}

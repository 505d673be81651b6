/*
 * Reads the latest history event names of a workflow instance, builds its resource protocol URI,
 * and grants permissions on it. Granting goes through addPermissions, which can first wipe the
 * instance's permissions and rebuild the default ones from the creator and the task participants.
 * It then hands users, groups, organizations and profiles to one helper each. Every helper asks
 * the workflow module for the instance's security controller and can wipe permissions itself, so
 * addPermissions passes false to keep its earlier grants.
 */
package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.ActionTaskInstance;
import com.galtefen.vdp.activity.domain.Choice;
import com.galtefen.vdp.activity.domain.DecisionTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class WorkflowInstanceUtils {

	private static final Logger LOG = Logger.getLogger(WorkflowInstanceUtils.class);

	/**
	 * Returns the name of the last non-customized history event, or null when the history is empty
	 * or holds only customized events.
	 */
	public static String getLastActionName(IWorkflowInstance workflowInstance) {
		String lastEvent = null;
		// history inside a workflow
		List<? extends IResourceHistory.IEvent> historyEvents = (List) workflowInstance.getHistory().getEvents();
		if (!historyEvents.isEmpty()) {
			// inversion de la liste
			Collections.reverse((List) historyEvents);
			// boucle de recherche du premier evenement non personnalise
			for (final IResourceHistory.IEvent event : historyEvents) {
				// The history list was reversed in place just above, so this loop meets the last
				// recorded event first; customized events are passed over.
				if (event.isCustomized())
					continue;
				lastEvent = event.getName();
				break;
			}
		}

		return lastEvent;
	}

	/**
	 * Returns the name of the last event in the history, customized or not; null for an empty
	 * history or an unnamed event.
	 */
	public static String getLastEventName(IWorkflowInstance workflowInstance) {
		String lastEvent = null;
		// history inside a workflow
		List<? extends IResourceHistory.IEvent> historyEvents = (List) workflowInstance.getHistory().getEvents();
		if (!historyEvents.isEmpty()) {
			// inversion de la liste
			Collections.reverse((List) historyEvents);
			// After the reversal the first element is the original last one.
			IResourceHistory.IEvent event = historyEvents.iterator().next();
			if (event != null && event.getName() != null)
				lastEvent = event.getName();
		}

		return lastEvent;
	}

	/**
	 * Looks up the platform workflow instance by ID and builds a resource URI from its resource
	 * table ID; returns null for a null argument or an unknown instance.
	 */
	public static String getProtocolURIByWorkFlowInstance(IWorkflowInstance wi) {
		if (wi != null) {
			WorkflowInstance pwi = VDPManagers.getWorkflowManager().getWorkflowInstance(wi.getId());
			if (pwi != null) {
				String protocolUri = "uri://vdoc/resource/" + pwi.getResourceTable().getId().toString();
				return protocolUri;
			}
		}
		return null;
	}

	public static void addPermissions(IWorkflowModule workflowModule, IWorkflowInstance workflowInstance, boolean removePermissions, int permissionLevels, Collection<IUser> users,
									  Collection<IGroup> groups, Collection<IProfile> profiles, Collection<IOrganization> organizations, int organizationScopeFilters) throws WorkflowModuleException {

		// Fetched here only for the optional wipe; each helper below fetches its own controller.
		ISecurityController workflowInstanceSecurity = workflowModule.getSecurityController(workflowInstance);

		// Removal must come before the grants below, and the defaults are saved again right after
		// so the creator and participants regain their permissions.
		if (removePermissions) {
			workflowInstanceSecurity.removePermissions();
			addDefaultPermissionToWorkflowInstance(workflowInstance);
		}

		// Passing false stops each helper from wiping the permissions granted by the steps before
		// it.
		addUsersPermission(workflowModule,workflowInstance,false, permissionLevels, users);
		addGroupsPermission(workflowModule,workflowInstance,false, permissionLevels, groups);
		addOrganizationsPermission(workflowModule,workflowInstance,false, permissionLevels, organizations, organizationScopeFilters);
		addProfilesPermission(workflowModule,workflowInstance,false, permissionLevels, profiles);
	}

	/**
	 * Saves one permission per person: the creator, and for each action task or decision choice
	 * its addressee and fulfiller, all at the same fixed level.
	 */
	public static void addDefaultPermissionToWorkflowInstance(IWorkflowInstance workflowInstance) {

		//  add the user who launched the workflow instance to his permissions
		IUser creator = workflowInstance.getCreatedBy();

		Permission wiReadPerm = new Permission(workflowInstance, creator.getProtocolURI(), 10);
		wiReadPerm.save();

		WorkflowInstance vpwi = (WorkflowInstance)workflowInstance.getNativeObject();
		for (TaskInstance ti : vpwi.getTaskInstances()) {
			if (ti instanceof ActionTaskInstance) {
				IUser addresseeAti = ((ActionTaskInstance) ti).getAddressee();
				IUser fulfillerAti = ((ActionTaskInstance) ti).getFulfiller();

				// The addressee is skipped when it equals the fulfiller, since the fulfiller is
				// saved just below and would otherwise be saved twice.
				if (addresseeAti != null && !addresseeAti.equals(fulfillerAti)) {
					Permission p = new Permission(workflowInstance, addresseeAti.getProtocolURI(), 10);
					p.save();
				}
				if (fulfillerAti != null) {
					Permission p = new Permission(workflowInstance, fulfillerAti.getProtocolURI(), 10);
					p.save();
				}

			} else if (ti instanceof DecisionTaskInstance) {
				// Decision tasks can hold several choices, each with its own addressee and
				// fulfiller.
				for (Choice choice : ((DecisionTaskInstance) ti).getChoices()) {
					IUser addresseeChoice = choice.getAddressee();
					IUser fulfillerChoice = choice.getFulfiller();

					if (addresseeChoice != null && !addresseeChoice.equals(fulfillerChoice)) {
						Permission p = new Permission(workflowInstance, addresseeChoice.getProtocolURI(), 10);
						p.save();
					}
					if (fulfillerChoice != null) {
						Permission p = new Permission(workflowInstance, fulfillerChoice.getProtocolURI(), 10);
						p.save();
					}
				}
			}

		}

	}

	/**
	 * Grants permissionLevels to each user after an optional wipe; with no users only the wipe
	 * happens.
	 */
	public static void addUsersPermission(IWorkflowModule workflowModule, IWorkflowInstance workflowInstance, boolean removePermissions, int permissionLevels, Collection<IUser> users) throws WorkflowModuleException {

		ISecurityController workflowInstanceSecurity = workflowModule.getSecurityController(workflowInstance);

		if (removePermissions) {
			workflowInstanceSecurity.removePermissions();
		}

		if(CollectionUtils.isNotEmpty(users)) {
			for (IUser user : users) {
				workflowInstanceSecurity.addPermission(user, permissionLevels);
			}
		}

	}

	/**
	 * Same pattern as for users, applied to groups.
	 */
	public static void addGroupsPermission(IWorkflowModule workflowModule, IWorkflowInstance workflowInstance, boolean removePermissions, int permissionLevels, Collection<IGroup> groups) throws WorkflowModuleException {

		ISecurityController workflowInstanceSecurity = workflowModule.getSecurityController(workflowInstance);

		if (removePermissions) {
			workflowInstanceSecurity.removePermissions();
		}

		if(CollectionUtils.isNotEmpty(groups)) {
			for (IGroup group : groups) {
				workflowInstanceSecurity.addPermission(group, permissionLevels);
			}
		}

	}

	/**
	 * Same pattern for organizations, with organizationScopeFilters passed through to the security
	 * controller together with fixed arguments.
	 */
	public static void addOrganizationsPermission(IWorkflowModule workflowModule, IWorkflowInstance workflowInstance, boolean removePermissions, int permissionLevels, Collection<IOrganization> organizations, int organizationScopeFilters) throws WorkflowModuleException {

		ISecurityController workflowInstanceSecurity = workflowModule.getSecurityController(workflowInstance);

		if (removePermissions) {
			workflowInstanceSecurity.removePermissions();
		}

		if(CollectionUtils.isNotEmpty(organizations)) {
			for (IOrganization organization : organizations) {
				workflowInstanceSecurity.addPermission(1, permissionLevels, organizationScopeFilters, organization, 0, null);
			}
		}

	}

	/**
	 * Same pattern for profiles.
	 */
	public static void addProfilesPermission(IWorkflowModule workflowModule, IWorkflowInstance workflowInstance, boolean removePermissions, int permissionLevels, Collection<IProfile> profiles) throws WorkflowModuleException {

		ISecurityController workflowInstanceSecurity = workflowModule.getSecurityController(workflowInstance);

		if (removePermissions) {
			workflowInstanceSecurity.removePermissions();
		}

		if(CollectionUtils.isNotEmpty(profiles)) {
			for (IProfile profile : profiles) {
				workflowInstanceSecurity.addPermission(profile, permissionLevels);
			}
		}

	}

}

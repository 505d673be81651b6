/*
 * Creates or reuses directory groups for the profiles and operator roles of every catalog in a
 * project, and links each group to its profile or role. For each catalog it handles the
 * sys_Managers and sys_Readers profiles, then each operator role. Then, for each workflow, it adds
 * to the sys_Creators profile the group of the role of the workflow's first manual task. Group
 * names are a prefix plus the profile or role name. Names in the excludeNames parameter are
 * skipped.
 */
package com.jallera.kit.packaging;

import com.galtefen.vdoc.sdk.exceptions.DirectoryModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class CreateProjectGroupsExtension extends BaseTaskExtension {
	private static final Logger	LOG					= Logger.getLogger(CreateProjectGroupsExtension.class);

	public static final String	SYS_CREATORS		= "sys_Creators";
	public static final String	SYS_MANAGERS		= "sys_Managers";
	public static final String	SYS_READERS			= "sys_Readers";

	public static final String	SEPARATOR			= ";";

	@Override
	protected void execute(Map<String, String> p_parameters) throws Exception {

		// 1. Récupération des paramètres de la tâche
		String organizationName = p_parameters.get("organization");
		Validate.notNull(organizationName, "'organization' parameter should not be null!");

		String projectName = p_parameters.get("project");
		Validate.notNull(projectName, "'project' parameter should not be null!");

		// This parameter is optional; when it is empty, each catalog's own name is used as the
		// prefix instead.
		String defaultPrefix = p_parameters.get("prefix");

		Collection<String> excludedNames = new ArrayList<String>();
		// Excluded names are matched exactly against sys_Managers, sys_Readers and operator role
		// names. sys_Creators itself is never checked; only the first manual task's role name
		// decides that step.
		if (StringUtils.isNotEmpty(p_parameters.get("excludeNames"))) {
			excludedNames = Arrays.asList(p_parameters.get("excludeNames").split(CreateProjectGroupsExtension.SEPARATOR));
		}

		// 2. Création du groupe, ou récupération le groupe s'il existe déjà
		try {
			// On récupère le contexte SysAdmin
			IContext context = this.getWorkflowModule().getSysadminContext();

			// Le groupe de rôles sera associé à une organisation
			IOrganization organization = this.getDirectoryModule().getOrganization(context, organizationName);
			Validate.notNull(organization, "Unable to retrieve the organization (" + organizationName + ")!");

			IProject project = this.getProjectModule().getProject(context, projectName, organization);
			Validate.notNull(project, "Unable to retrieve the project (" + projectName + ")!");

			// The transaction starts only after the organization and project have been resolved,
			// and covers the group, role and profile changes.
			this.getDirectoryModule().beginTransaction();

			// On récupère toutes les bibliothèques associées au projet
			Collection<ICatalog> catalogs = this.getWorkflowModule().getCatalogs(context, 0, project);

			for (ICatalog catalogGeneric : catalogs) {

				// On regarde si un préfixe optionnel de paramètre est renseigné
				String prefix = StringUtils.isNotEmpty(defaultPrefix) ? (defaultPrefix + "_") : (catalogGeneric.getName() + "_");

				if (!excludedNames.contains(CreateProjectGroupsExtension.SYS_MANAGERS)) {
					IProfile sysManagersProfile = this.getWorkflowModule().getProfile(context, catalogGeneric, CreateProjectGroupsExtension.SYS_MANAGERS);
					this.createProfileGroup(context, organization, prefix, sysManagersProfile);
				}

				if (!excludedNames.contains(CreateProjectGroupsExtension.SYS_READERS)) {
					IProfile sysReadersProfile = this.getWorkflowModule().getProfile(context, catalogGeneric, CreateProjectGroupsExtension.SYS_READERS);
					this.createProfileGroup(context, organization, prefix, sysReadersProfile);
				}

				// Lecture de tous ses rôles d'opérateurs
				Collection<IOperatorRole> operatorRoles = catalogGeneric.getOperatorRoles();
				for (IOperatorRole operatorRole : operatorRoles) {

					if (!excludedNames.contains(operatorRole.getName())) {

						// Récupération du groupe associé au rôle, et création
						// s'il n'existe pas déjà
						IGroup roleGroup = this.getDirectoryModule().getGroup(context, organization, (prefix + operatorRole.getName()));
						// Reusing an existing group keeps the task repeatable: a second run finds
						// the group and only adds it to the role again.
						if (roleGroup == null) {
							roleGroup = this.getDirectoryModule().createGroup(context, organization, (prefix + operatorRole.getName()), (prefix + operatorRole.getLabel()));
							roleGroup.setLabel(prefix + operatorRole.getLabel());
							roleGroup.setDescription(operatorRole.getDescription());
							roleGroup.save(context);
						}

						// Ajout du groupe au rôle
						operatorRole.addGroup(roleGroup);
						operatorRole.save(context);
					}
				}

				// This step must follow the role loop. It only looks up the group by name and
				// relies on the loop above having created it for this catalog and prefix.
				Collection<IWorkflowContainer> workflowContainers = this.getWorkflowModule().getWorkflowContainers(context, catalogGeneric);
				for (IWorkflowContainer workflowContainer : workflowContainers) {
					Collection<IWorkflow> workflows = this.getWorkflowModule().getWorkflows(context, workflowContainer);
					for (IWorkflow workflow : workflows) {
						IOperatorRole operatorRole = workflow.getFirstManualTask().getOperatorRole();
						if (!excludedNames.contains(operatorRole.getName())) {
							// Récupération du groupe associé au rôle
							IGroup roleGroup = this.getDirectoryModule().getGroup(context, organization, (prefix + operatorRole.getName()));

							// Ajout du groupe dans la liste des créateurs
							// potentiels
							IProfile sysCreatorsProfile = this.getWorkflowModule().getProfile(context, workflow, CreateProjectGroupsExtension.SYS_CREATORS);
							sysCreatorsProfile.addGroup(roleGroup);
							sysCreatorsProfile.save(context);
						}
					}
				}
			}

			// The commit happens once, after all catalogs, so a failure in any catalog rolls back
			// the changes made for every catalog.
			this.getDirectoryModule().commitTransaction();
		} catch (Exception e) {
			// Errors are logged by message and rethrown, so the task reports the failure.
			this.getDirectoryModule().rollbackTransaction();
			CreateProjectGroupsExtension.LOG.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Looks up the group named prefix plus profile name, for example "Sales_sys_Managers", and
	 * creates and saves it only when it is absent. It then adds the group to the profile and saves
	 * the profile.
	 */
	private void createProfileGroup(IContext context, IOrganization organization, String prefix, IProfile sysProfile) throws DirectoryModuleException {
		// Récupération du groupe préfixé du profil, et création s'il n'existe pas déjà
		IGroup sysGroup = this.getDirectoryModule().getGroup(context, organization, (prefix + sysProfile.getName()));
		if (sysGroup == null) {
			sysGroup = this.getDirectoryModule().createGroup(context, organization, (prefix + sysProfile.getName()), (prefix + sysProfile.getLabel()));
			sysGroup.save(context);
		}

		// Ajout du groupe au profil
		sysProfile.addGroup(sysGroup);
		sysProfile.save(context);
	}
}

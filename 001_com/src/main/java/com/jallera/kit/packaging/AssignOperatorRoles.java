/*
 * Adds the users listed in the task parameters to named operator roles of one catalog, found
 * through its organization and project. Parameters are read and checked first, outside any
 * transaction. The lookups, role updates and saves then run inside one workflow-module
 * transaction, which is committed at the end or rolled back on any exception.
 */
package com.jallera.kit.packaging;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class AssignOperatorRoles extends BaseTaskExtension {

	private static final Logger LOG				= Logger.getLogger(AssignOperatorRoles.class);
	public static final String	SEPARATOR	= ";";

	@Override
	protected void execute(Map<String, String> p_parameters) throws Exception {

		// 1. Récupération des paramètres de la tâche
		String organizationName = p_parameters.get("organization");
		// Validate.notNull throws IllegalArgumentException here, before any transaction begins, so
		// a missing parameter fails the task with nothing to roll back.
		Validate.notNull(organizationName, "'organization' parameter should not be null!");

		String projectName = p_parameters.get("project");
		Validate.notNull(projectName, "'project' parameter should not be null!");

		String catalogName = p_parameters.get("catalog");
		Validate.notNull(catalogName, "'catalog' parameter should not be null!");

		Collection<String> operatorRoleNames = new ArrayList<String>();
		// An absent or empty list leaves an empty collection, so the loops below do nothing.
		// "r1;r2" splits into two names, and the fixed-size list from Arrays.asList is only read.
		if (StringUtils.isNotEmpty(p_parameters.get("operatorRoles"))) {
			operatorRoleNames = Arrays.asList(p_parameters.get("operatorRoles").split(AssignOperatorRoles.SEPARATOR));
		}

		Collection<String> userLogins = new ArrayList<String>();
		if (StringUtils.isNotEmpty(p_parameters.get("users"))) {
			userLogins = Arrays.asList(p_parameters.get("users").split(AssignOperatorRoles.SEPARATOR));
		}

		// 2. Ajout des utilisateurs aux rôles d'opérateurs de la bibliothèque
		try {
			this.getWorkflowModule().beginTransaction();

			// On récupère le contexte SysAdmin
			IContext context = this.getWorkflowModule().getSysadminContext();

			IOrganization organization = this.getDirectoryModule().getOrganization(context, organizationName);
			// A lookup that returns null throws inside the try, so the transaction is rolled back
			// and the error rethrown.
			Validate.notNull(organization, "Unable to retrieve the organization (" + organizationName + ")!");

			IProject project = this.getProjectModule().getProject(context, projectName, organization);
			Validate.notNull(project, "Unable to retrieve the project (" + projectName + ")!");

			ICatalog catalog = this.getWorkflowModule().getCatalog(context, catalogName, project);
			Validate.notNull(catalog, "Unable to retrieve the catalog (" + catalogName + ")!");

			Collection<IUser> users = new ArrayList<IUser>();
			// Users are resolved once, and the same collection is added to every matching role.
			for (String userLogin : userLogins) {
				IUser user = this.getDirectoryModule().getUserByLogin(userLogin);
				users.add(user);
			}

			for (String operatorRoleName : operatorRoleNames) {
				IOperatorRole operatorRole = catalog.getOperatorRole(operatorRoleName);
				// Role names the catalog does not know are skipped without error.
				if (operatorRole != null) {
					operatorRole.addMembers(users);
					operatorRole.save(context);
				}
			}

			this.getWorkflowModule().commitTransaction();
		} catch (Exception e) {
			// The exception is logged by its message and rethrown after a rollback, so the task
			// fails.
			this.getWorkflowModule().rollbackTransaction();
			AssignOperatorRoles.LOG.error(e.getMessage());
			throw e;
		}
	}
}

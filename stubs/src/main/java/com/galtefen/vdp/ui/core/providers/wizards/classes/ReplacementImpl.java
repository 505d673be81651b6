/* Stand-in for the host platform, which is not available here: the studio's replacement of users by a substitute, in the operator roles of workflow instances and in the catalog's roles and profiles. */
package com.galtefen.vdp.ui.core.providers.wizards.classes;

import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Members;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReplacementImpl {

	/** In the instance's value of each role (one user or a list of users), the replaced users become the substitute (once); the instance is saved when one changed. */
	public void replaceInWorkflowInstance(ReportCollector report, WorkflowInstance instance, Collection<OperatorRole> roles, Collection<User> replaced, User substitute,
			String language) {
		boolean changed = false;
		for (OperatorRole role : roles == null ? List.<OperatorRole>of() : roles) {
			Object value = instance.getValue(role.getName());
			if (value instanceof IUser && replaced.contains(value)) {
				instance.setValue(role.getName(), substitute);
				changed = true;
				report.addSuccess(instance.getName() + ": \"" + ((IUser) value).getFullName() + "\" replaced by \"" + substitute.getFullName() + "\" on \"" + role.getName() + "\"");
			}
			else if (value instanceof Collection) {
				List<Object> users = new ArrayList<>();
				boolean found = false;
				for (Object user : (Collection<?>) value) {
					if (replaced.contains(user)) {
						found = true;
						report.addSuccess(instance.getName() + ": \"" + ((IUser) user).getFullName() + "\" replaced by \"" + substitute.getFullName() + "\" on \"" + role.getName() + "\"");
						user = substitute;
					}
					if (!users.contains(user)) {
						users.add(user);
					}
				}
				if (found) {
					instance.setValue(role.getName(), users);
					changed = true;
				}
			}
		}
		if (changed) {
			instance.save();
		}
	}

	/** In the members of each role and profile, the replaced users become the substitute; each one changed is saved. */
	public IReport replaceInRoles(Catalog catalog, Collection<OperatorRole> roles, Collection<Profile> profiles, Collection<?> replaced, User substitute, String language) {
		ReportCollector report = new ReportCollector();
		for (OperatorRole role : roles == null ? List.<OperatorRole>of() : roles) {
			if (replace(role.members(), replaced, substitute)) {
				role.addMembers(List.of(substitute));
				role.save(null);
				report.addSuccess("Role \"" + role.getName() + "\": members replaced by \"" + substitute.getFullName() + "\"");
			}
		}
		for (Profile profile : profiles == null ? List.<Profile>of() : profiles) {
			if (replace(profile.members(), replaced, substitute)) {
				profile.save(null);
				report.addSuccess("Profile \"" + profile.getName() + "\": members replaced by \"" + substitute.getFullName() + "\"");
			}
		}
		return report;
	}

	/** Removes the replaced users among the members and adds the substitute when one was there. */
	private static boolean replace(Members members, Collection<?> replaced, User substitute) {
		boolean found = false;
		for (Object user : replaced) {
			if (members.getMembers().contains(user)) {
				members.remove((DirectoryObject) user);
				found = true;
			}
		}
		if (found) {
			members.add(substitute);
		}
		return found;
	}
}

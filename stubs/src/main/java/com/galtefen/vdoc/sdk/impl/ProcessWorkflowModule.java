/* Stand-in for the host platform, which is not available here: the workflow module. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.GenericDocument;

import java.util.Collection;

public class ProcessWorkflowModule extends ProcessModule implements IWorkflowModule {

	@Override
	public Collection<?> getStartedTaskInstances(IContext context, IWorkflowInstance workflowInstance) {
		return store().all(TaskInstance.class, task -> task.isActive() && task.getWorkflowInstance() == workflowInstance);
	}

	@Override
	public IProfile getProfile(IContext context, IProtocolSupport owner, String name) {
		return store().first(Profile.class, profile -> profile.getOwner() == owner && profile.getName().equals(name));
	}

	@Override
	public IOperatorRole getOperatorRole(IContext context, ICatalog catalog, String name) {
		return store().first(OperatorRole.class, role -> role.getCatalog() == catalog && role.getName().equals(name));
	}

	@Override
	public boolean isMemberOf(IUser user, IOperatorRole role, boolean recursive) {
		return ((OperatorRole) role).members().include((User) user, recursive);
	}

	@Override
	public IWorkflowInstance getWorkflowInstance(CoreDocument document) {
		return document.getWorkflowInstance();
	}

	@Override
	public IResource getResource(CoreDocument document) {
		return document.getResource();
	}

	@Override
	public IResource createGenericResource() {
		return new GenericResource(this, new GenericDocument());
	}
}

/* Stand-in for the host platform, which is not available here: the workflow module: instances, tasks, profiles, roles, views. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.ui.core.document.CoreDocument;

import java.util.Collection;

public interface IWorkflowModule extends IModule {

	Collection<?> getStartedTaskInstances(IContext context, IWorkflowInstance workflowInstance) throws WorkflowModuleException;

	IProfile getProfile(IContext context, IProtocolSupport owner, String name) throws ModuleException;

	IOperatorRole getOperatorRole(IContext context, ICatalog catalog, String name) throws ModuleException;

	boolean isMemberOf(IUser user, IOperatorRole role, boolean recursive) throws ModuleException;

	IWorkflowInstance getWorkflowInstance(CoreDocument document) throws WorkflowModuleException;

	IResource getResource(CoreDocument document) throws WorkflowModuleException;

	IResource createGenericResource() throws WorkflowModuleException;
}

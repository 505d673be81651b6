/* Stand-in for the host platform, which is not available here: the project module. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;

public interface IProjectModule extends IModule {

	IProject getProject(IContext context, String name, IOrganization organization) throws ModuleException;

	IProject getProject(com.galtefen.vdoc.sdk.interfaces.IStorageKey id) throws ModuleException;

	java.util.Collection<? extends IProject> getProjects(IContext context) throws ModuleException;
}

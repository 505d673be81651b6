/* Stand-in for the host platform, which is not available here: the workflow module: catalogs, processes, resources, instances,
 * tasks, profiles, roles, views and attachments, on the in-memory store. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdoc.sdk.interfaces.ISearchController;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.graph.domain.Action;
import com.galtefen.vdp.localization.domain.DynamicLocalizationsWrapper;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.GenericDocument;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.transformer.ProcessViewTransformer;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ProcessWorkflowModule extends ProcessModule implements IWorkflowModule {

	/** The catalogs of processes of the project. */
	@Override
	public Collection<ICatalog> getCatalogs(IContext context, IProject project) {
		return getCatalogs(context, Catalog.TYPE_PROCESS, project);
	}

	@Override
	public Collection<ICatalog> getCatalogs(IContext context, int type, IProject project) {
		return new ArrayList<>(store().all(Catalog.class, catalog -> catalog.getProject() == project && catalog.getType() == type));
	}

	@Override
	public ICatalog getCatalog(IContext context, String name, IProject project) {
		return store().first(Catalog.class, catalog -> catalog.getProject() == project && catalog.getName().equals(name));
	}

	@Override
	public ICatalog getCatalog(IContext context, String name, int type, IProject project) {
		return store().first(Catalog.class, catalog -> catalog.getProject() == project && catalog.getType() == type && catalog.getName().equals(name));
	}

	@Override
	public Collection<IWorkflowContainer> getWorkflowContainers(IContext context, ICatalog catalog) {
		return new ArrayList<>(store().all(WorkflowContainer.class, container -> container.getCatalog() == catalog));
	}

	@Override
	public IWorkflowContainer getWorkflowContainer(IContext context, ICatalog catalog, String name) {
		return store().first(WorkflowContainer.class, container -> container.getCatalog() == catalog && container.getName().equals(name));
	}

	@Override
	public Collection<IWorkflow> getWorkflows(IContext context, IWorkflowContainer workflowContainer) {
		return new ArrayList<>(store().all(Workflow.class, workflow -> workflow.getWorkflowContainer() == workflowContainer));
	}

	/** The storage tables of the catalog. */
	@Override
	public Collection<IResourceDefinition> getResourceDefinitions(IContext context, ICatalog catalog) {
		return new ArrayList<>(store().all(ResourceDefinition.class, definition -> definition.getCatalog() == catalog
				&& definition instanceof com.galtefen.vdp.resource.domain.StorageResourceDefinition));
	}

	/** A storage table, a table field's rows or a workflow's resource definition, by name. */
	@Override
	public IResourceDefinition getResourceDefinition(IContext context, ICatalog catalog, String name) {
		return store().first(ResourceDefinition.class, definition -> definition.getCatalog() == catalog && definition.getName().equals(name));
	}

	@Override
	public Collection<IView> getViews(IContext context, IScopeContainer scope) {
		return new ArrayList<>(store().all(View.class, view -> view.getScope() == scope));
	}

	@Override
	public IView getView(IContext context, IScopeContainer scope, String name) {
		return store().first(View.class, view -> view.getScope() == scope && view.getName().equals(name));
	}

	@Override
	public IForm getForm(IContext context, IAction action, String name) {
		return ((Action) action).getForm();
	}

	@Override
	public IViewController getViewController(IContext context) {
		return new ProcessViewController(this);
	}

	@Override
	public IViewController getViewController(IContext context, Class<?> natureClass) {
		return new ProcessViewController(this, null, natureClass);
	}

	/** A controller on a view definition (its XML form). */
	@Override
	public IViewController getViewController(IContext context, IProject project, InputStream definition) {
		Definition viewDefinition = ViewHelper.unmarshallView(definition);
		ProcessViewTransformer transformer = new ProcessViewTransformer(null, viewDefinition, (User) context.getUser(), getLanguage(), false, null, null);
		return new ProcessViewController(this, transformer.getRequestGenerator(), null);
	}

	/** A new instance of the workflow, started by the context's user; stored when it is saved. */
	@Override
	public IWorkflowInstance createWorkflowInstance(IContext context, IWorkflow workflow, String name) {
		Workflow process = (Workflow) workflow;
		ProcessWorkflowInstance instance = new ProcessWorkflowInstance(name != null ? name
				: process.getName() + "-" + (store().all(ProcessWorkflowInstance.class, other -> other.getWorkflow() == process).size() + 1), process);
		instance.setValue("sys_Reference", instance.getName());
		instance.setValue("sys_Creator", context.getUser());
		instance.setValue("sys_CreationDate", new Date());
		return instance;
	}

	@Override
	public IStorageResource createStorageResource(IContext context, IResourceDefinition definition, String name) {
		return createStorageResource(context, definition, name, null);
	}

	/** A new row of the storage table; stored when it is saved. */
	@Override
	public IStorageResource createStorageResource(IContext context, IResourceDefinition definition, String name, String label) {
		ProcessStorageResource resource = new ProcessStorageResource(name != null ? name : definition.getName() + "-"
				+ (store().all(ProcessStorageResource.class, other -> other.getDefinition() == definition).size() + 1), (ResourceDefinition) definition);
		resource.setValue("sys_Reference", resource.getName());
		if (label != null) {
			resource.setValue("sys_Title", label);
		}
		resource.setValue("sys_Creator", context.getUser());
		resource.setValue("sys_CreationDate", new Date());
		return resource;
	}

	@Override
	public IResource createGenericResource() {
		return new GenericResource(this, new GenericDocument());
	}

	@Override
	public Collection<IAttachment> getAttachments(IResource resource, String propertyName) {
		List<IAttachment> attachments = new ArrayList<>();
		if (resource.getValue(propertyName) instanceof Collection) {
			for (Object attachment : (Collection<?>) resource.getValue(propertyName)) {
				attachments.add((IAttachment) attachment);
			}
		}
		return attachments;
	}

	@Override
	public void setValue(IResource resource, String propertyName, Object value) {
		resource.setValue(propertyName, value);
	}

	@Override
	public IAttachment addAttachment(IResource resource, String propertyName, File file) {
		try {
			return attach(resource, propertyName, new DBFile(file.getName(), Files.readAllBytes(file.toPath())));
		}
		catch (IOException e) {
			throw new IllegalArgumentException("Cannot read " + file, e);
		}
	}

	@Override
	public IAttachment addAttachment(IResource resource, String propertyName, String name, InputStream content) {
		try {
			return attach(resource, propertyName, new DBFile(name, content.readAllBytes()));
		}
		catch (IOException e) {
			throw new IllegalArgumentException("Cannot read the content of " + name, e);
		}
	}

	/** Attaches a copy of the attachment. */
	@Override
	public IAttachment addAttachment(IResource resource, String propertyName, IAttachment attachment) {
		return attach(resource, propertyName, new DBFile(attachment.getName(), attachment.getContent()));
	}

	/** A new row of the resource's table field, added to the store (the field's value is left to the caller). */
	@Override
	public ILinkedResource createLinkedResource(IResource resource, String propertyName) {
		ResourceDefinition rows = ((ProcessResource) resource).getDefinition().getProperty(propertyName).getForeignResourceDefinition();
		return store().add(new ProcessLinkedResource(propertyName + "-" + (resource.getLinkedResources(propertyName).size() + 1), (ProcessResource) resource, rows));
	}

	/** The portal's configuration. */
	@Override
	public Configuration getConfiguration() {
		return store().find(Configuration.class, Configuration.PORTAL_CONFIGURATION);
	}

	private IAttachment attach(IResource resource, String propertyName, DBFile file) {
		List<IAttachment> attachments = new ArrayList<>(getAttachments(resource, propertyName));
		attachments.add(file);
		file.attachTo(resource, propertyName);
		resource.setValue(propertyName, attachments);
		store().record("attached " + file.getName() + " (" + file.getSize() + " bytes) to " + resource + "." + propertyName);
		return file;
	}

	@Override
	public void deleteAttachment(IResource resource, String propertyName, IAttachment attachment) {
		List<IAttachment> attachments = new ArrayList<>(getAttachments(resource, propertyName));
		attachments.remove(attachment);
		resource.setValue(propertyName, attachments);
		store().record("removed " + attachment.getName() + " from " + resource + "." + propertyName);
	}

	@Override
	public ITransformer getTransformer() {
		return new ProcessTransformer(this);
	}

	@Override
	public ISearchController getSearchController() {
		return new ProcessSearchController();
	}

	@Override
	public IDynamicLocalizationsWrapper setDynamicLocalizationsWrapperMessageForLanguage(IContext context, IDynamicLocalizationsWrapper wrapper, ICatalog catalog,
			String language, String message) {
		DynamicLocalizationsWrapper texts = wrapper == null ? new DynamicLocalizationsWrapper() : (DynamicLocalizationsWrapper) wrapper;
		texts.setMessage(language, message);
		return texts;
	}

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
}

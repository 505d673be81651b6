/* Stand-in for the host platform, which is not available here: the workflow module: catalogs, processes, resources, instances, tasks, profiles, roles, views, attachments. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IMailForm;
import com.galtefen.vdoc.sdk.interfaces.IOperator;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdoc.sdk.interfaces.ISearchController;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.ui.core.document.CoreDocument;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

public interface IWorkflowModule extends IModule, IBaseWorkflowModule {

	Collection<ICatalog> getCatalogs(IContext context, IProject project) throws WorkflowModuleException;

	Collection<ICatalog> getCatalogs(IContext context, int type, IProject project) throws WorkflowModuleException;

	ICatalog getCatalog(IContext context, String name, IProject project) throws WorkflowModuleException;

	ICatalog getCatalog(IContext context, String name, int type, IProject project) throws WorkflowModuleException;

	Collection<IWorkflowContainer> getWorkflowContainers(IContext context, ICatalog catalog) throws WorkflowModuleException;

	IWorkflowContainer getWorkflowContainer(IContext context, ICatalog catalog, String name) throws WorkflowModuleException;

	Collection<IWorkflow> getWorkflows(IContext context, IWorkflowContainer workflowContainer) throws WorkflowModuleException;

	Collection<IResourceDefinition> getResourceDefinitions(IContext context, ICatalog catalog) throws WorkflowModuleException;

	IResourceDefinition getResourceDefinition(IContext context, ICatalog catalog, String name) throws WorkflowModuleException;

	Collection<IView> getViews(IContext context, IScopeContainer scope) throws WorkflowModuleException;

	IView getView(IContext context, IScopeContainer scope, String name) throws WorkflowModuleException;

	IForm getForm(IContext context, IAction action, String name) throws WorkflowModuleException;

	/** The form of that name of the resource definition, or null. */
	IForm getForm(IContext context, IResourceDefinition definition, String name) throws WorkflowModuleException;

	IViewController getViewController(IContext context);

	IViewController getViewController(IContext context, Class<?> natureClass);

	IViewController getViewController(IContext context, IProject project, InputStream definition) throws WorkflowModuleException;

	IWorkflowInstance createWorkflowInstance(IContext context, IWorkflow workflow, String name) throws WorkflowModuleException;

	IStorageResource createStorageResource(IContext context, IResourceDefinition definition, String name) throws WorkflowModuleException;

	IStorageResource createStorageResource(IContext context, IResourceDefinition definition, String name, String label) throws WorkflowModuleException;

	IResource createGenericResource() throws WorkflowModuleException;

	/** An option of a list: its key and label. */
	com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption createListOption(String key, String label);

	Collection<IAttachment> getAttachments(IResource resource, String propertyName) throws WorkflowModuleException;

	void setValue(IResource resource, String propertyName, Object value) throws WorkflowModuleException;

	IAttachment addAttachment(IResource resource, String propertyName, File file) throws WorkflowModuleException;

	IAttachment addAttachment(IResource resource, String propertyName, IAttachment attachment) throws WorkflowModuleException;

	ILinkedResource createLinkedResource(IResource resource, String propertyName) throws WorkflowModuleException;

	IConfiguration getConfiguration();

	IAttachment addAttachment(IResource resource, String propertyName, String name, InputStream content) throws WorkflowModuleException;

	void deleteAttachment(IResource resource, String propertyName, IAttachment attachment) throws WorkflowModuleException;

	ITransformer getTransformer();

	ISearchController getSearchController();

	ISecurityController getSecurityController(IWorkflowInstance workflowInstance) throws WorkflowModuleException;

	IDynamicLocalizationsWrapper setDynamicLocalizationsWrapperMessageForLanguage(IContext context, IDynamicLocalizationsWrapper wrapper, ICatalog catalog, String language, String message) throws WorkflowModuleException;

	/** The started task instances of the instance; untyped, as the host gives them: callers read them as ITaskInstance. */
	@SuppressWarnings("rawtypes")
	Collection getStartedTaskInstances(IContext context, IWorkflowInstance workflowInstance) throws WorkflowModuleException;

	/** The task instances of the instance's manual tasks, started or ended. */
	@Deprecated
	Collection<? extends ITaskInstance> getManualTaskInstances(IContext context, IWorkflowInstance workflowInstance) throws WorkflowModuleException;

	IProfile getProfile(IContext context, IProtocolSupport owner, String name) throws ModuleException;

	IOperatorRole getOperatorRole(IContext context, ICatalog catalog, String name) throws ModuleException;

	boolean isMemberOf(IUser user, IOperatorRole role, boolean recursive) throws ModuleException;

	IWorkflowInstance getWorkflowInstance(CoreDocument document) throws WorkflowModuleException;

	/** The workflow instance of that id (its storage key or its name), or null. */
	IWorkflowInstance getWorkflowInstance(String id) throws WorkflowModuleException;

	IResource getResource(CoreDocument document) throws WorkflowModuleException;

	/** The workflow instance of a document (a CoreDocument), or null. */
	default IWorkflowInstance getWorkflowInstance(Object document) throws WorkflowModuleException {
		return document instanceof CoreDocument ? getWorkflowInstance((CoreDocument) document) : null;
	}

	/** The resource of a document (a CoreDocument), or null. */
	default IResource getResource(Object document) throws WorkflowModuleException {
		return document instanceof CoreDocument ? getResource((CoreDocument) document) : null;
	}

	/** The sub-form of the workflow of that name, or null. */
	IForm getSubForm(IContext context, IWorkflow workflow, String name) throws WorkflowModuleException;

	/** The mail form of the workflow of that name, or null. */
	IMailForm getMailForm(IContext context, IWorkflow workflow, String name) throws WorkflowModuleException;

	/** The HTML of the mail the form writes for the resource; the values given (or null) stand before the resource's. */
	String buildMailMessage(IResource resource, IMailForm mailForm, Map<String, Object> values) throws WorkflowModuleException;

	/** The users who can end the task instance: the members of its task's operator role. */
	Collection<IOperator> getOperators(ITaskInstance taskInstance) throws WorkflowModuleException;

	/** Ends the task instance with the action, in the name of the context's user. */
	void end(IContext context, ITaskInstance taskInstance, IAction action, String comment) throws WorkflowModuleException;

	/** Ends the task instance with the action, in the name of the operator, done by the context's user. */
	void end(IContext context, IUser operator, ITaskInstance taskInstance, IAction action, String comment) throws WorkflowModuleException;

	com.galtefen.vdoc.sdk.interfaces.IList getList(IContext context, ICatalog catalog, String name) throws WorkflowModuleException;

	/** The options the resource's field offers. */
	Collection<? extends com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption> getList(IResource resource, String fieldName) throws WorkflowModuleException;

	/** The option lists of the catalog. */
	Collection<com.galtefen.vdoc.sdk.interfaces.IList> getLists(IContext context, ICatalog catalog) throws WorkflowModuleException;

	ICatalog getCatalog(IStorageKey id) throws WorkflowModuleException;

	IWorkflow getWorkflow(IStorageKey id) throws WorkflowModuleException;

	IWorkflowInstance getWorkflowInstance(IStorageKey id) throws WorkflowModuleException;
}

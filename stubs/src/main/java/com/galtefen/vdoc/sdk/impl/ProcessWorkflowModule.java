/* Stand-in for the host platform, which is not available here: the workflow module: catalogs, processes, resources, instances,
 * tasks, profiles, roles, views and attachments, on the in-memory store. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;

import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.IElement;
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
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.security.domain.SecurityController;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.form.domain.WorkflowSubForm;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ProcessWorkflowModule extends WorkflowModuleImpl implements IWorkflowModule {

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

	/** A definition keeps one form here, its main edit form (MAIN_DOCUMENT_Edit); another name finds none. */
	@Override
	public IForm getForm(IContext context, IResourceDefinition definition, String name) {
		return "MAIN_DOCUMENT_Edit".equals(name) ? ((ResourceDefinition) definition).getForm() : null;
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

	/** An option of a list: its key and label. */
	@Override
	public IOptionList.IOption createListOption(String key, String label) {
		return new com.galtefen.vdp.ui.framework.widgets.list.Option<>(key, label);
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
			// No content gives an empty file (an attachment whose content is made later, such as a thumbnail).
			return attach(resource, propertyName, new DBFile(name, content == null ? new byte[0] : content.readAllBytes()));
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

	/**
	 * Ends the task instance with the action: the history records it (with the comment), and the
	 * task the action leads to starts; an action that leads nowhere ends the document.
	 */
	@Override
	public void end(IContext context, ITaskInstance taskInstance, IAction action, String comment) {
		TaskInstance ended = (TaskInstance) taskInstance;
		ProcessWorkflowInstance instance = (ProcessWorkflowInstance) ended.getWorkflowInstance();
		ended.setActive(false);
		instance.getHistory().addEvent(action.getName() + (comment == null || comment.isEmpty() ? "" : ": " + comment), new Date(), context.getUser());
		Task target = ((Action) action).getTarget();
		if (target == null) {
			instance.setStatus(32);
		}
		else {
			store().add(new TaskInstance(target, instance, new Date(), null, true));
		}
		store().record("ended task " + ended.getName() + " of " + instance.getName() + " with " + action.getName() + (target == null ? "" : ", " + target.getName() + " started"));
	}

	/** Ends the task instance with the action in the name of the operator; the context's user did it for them. */
	@Override
	public void end(IContext context, IUser operator, ITaskInstance taskInstance, IAction action, String comment) {
		end(getContext(operator), taskInstance, action, comment);
		store().record("ended task " + ((TaskInstance) taskInstance).getName() + " in the name of " + operator.getName() + ", by " + context.getUser().getName());
	}

	/** The users who can end the task instance: the members of its task's operator role (through groups too), none without a role. */
	@Override
	public Collection<IOperator> getOperators(ITaskInstance taskInstance) {
		OperatorRole role = (OperatorRole) taskInstance.getTask().getOperatorRole();
		return new ArrayList<>(store().all(User.class, user -> role != null && role.members().include(user, true)));
	}

	@Override
	public IForm getSubForm(IContext context, IWorkflow workflow, String name) {
		return store().first(WorkflowSubForm.class, form -> form.getOwner() == workflow && form.getName().equals(name));
	}

	@Override
	public IMailForm getMailForm(IContext context, IWorkflow workflow, String name) {
		return store().first(MailForm.class, form -> form.getOwner() == workflow && form.getName().equals(name));
	}

	/**
	 * The HTML of the mail: the form's design (inside its <form> element) as HTML, each
	 * <component name=".."/> replaced by the text of that field's value: a value given first, else
	 * the resource's. A date is written yyyy-MM-dd, a user by full name, an element by label, a
	 * collection's items separated by ", ".
	 */
	@Override
	public String buildMailMessage(IResource resource, IMailForm mailForm, Map<String, Object> values) throws WorkflowModuleException {
		if (mailForm == null) {
			throw new WorkflowModuleException("No mail form to build the mail of " + resource.getName());
		}
		StringBuilder html = new StringBuilder();
		for (Node node = DomReader.stdRead(mailForm.getCurrentXml()).getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
			mailHtml(node, resource, values, html);
		}
		return html.toString();
	}

	private static void mailHtml(Node node, IResource resource, Map<String, Object> values, StringBuilder html) {
		if (node instanceof Element && "component".equals(node.getNodeName())) {
			String name = ((Element) node).getAttribute("name");
			html.append(escape(mailText(values != null && values.containsKey(name) ? values.get(name) : resource.getValue(name))));
		}
		else if (node instanceof Element) {
			html.append('<').append(node.getNodeName());
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				html.append(' ').append(attributes.item(i).getNodeName()).append("=\"").append(escape(attributes.item(i).getNodeValue())).append('"');
			}
			html.append('>');
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				mailHtml(child, resource, values, html);
			}
			html.append("</").append(node.getNodeName()).append('>');
		}
		else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			html.append(escape(node.getNodeValue()));
		}
	}

	private static String mailText(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		if (value instanceof IUser) {
			return ((IUser) value).getFullName();
		}
		if (value instanceof IElement) {
			return ((IElement) value).getLabel();
		}
		if (value instanceof Collection) {
			List<String> items = new ArrayList<>();
			((Collection<?>) value).forEach(item -> items.add(mailText(item)));
			return String.join(", ", items);
		}
		return String.valueOf(value);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The screen open on the resource. */
	public IResourceController getResourceController(IResource resource) throws com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException {
		return ProcessResourceController.of(resource);
	}

	/** The permissions on the instance, kept in the store. */
	@Override
	public ISecurityController getSecurityController(IWorkflowInstance workflowInstance) {
		return new SecurityController(workflowInstance);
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
	@Deprecated
	public Collection<? extends ITaskInstance> getManualTaskInstances(IContext context, IWorkflowInstance workflowInstance) {
		return store().all(com.galtefen.vdp.activity.domain.BaseManualTaskInstance.class, task -> task.getWorkflowInstance() == workflowInstance);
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
	public IWorkflowInstance getWorkflowInstance(String id) {
		return store().first(ProcessWorkflowInstance.class, instance -> id.equals(String.valueOf(instance.getId())) || id.equals(instance.getName()));
	}

	@Override
	public IResource getResource(CoreDocument document) {
		return document.getResource();
	}

	@Override
	public com.galtefen.vdp.lists.domain.List getList(IContext context, ICatalog catalog, String name) {
		return store().first(com.galtefen.vdp.lists.domain.List.class, list -> list.getCatalog() == catalog && list.getName().equals(name));
	}

	@Override
	public Collection<? extends com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption> getList(IResource resource, String fieldName) {
		return resource.getList(fieldName);
	}

	@Override
	public Collection<com.galtefen.vdoc.sdk.interfaces.IList> getLists(IContext context, ICatalog catalog) {
		return new ArrayList<>(store().all(com.galtefen.vdp.lists.domain.List.class, list -> list.getCatalog() == catalog));
	}

	@Override
	public ICatalog getCatalog(com.galtefen.vdoc.sdk.interfaces.IStorageKey id) {
		return byId(Catalog.class, "catalog", id);
	}

	@Override
	public IWorkflow getWorkflow(com.galtefen.vdoc.sdk.interfaces.IStorageKey id) {
		return byId(Workflow.class, "workflow", id);
	}

	@Override
	public IWorkflowInstance getWorkflowInstance(com.galtefen.vdoc.sdk.interfaces.IStorageKey id) {
		return byId(ProcessWorkflowInstance.class, "workflowInstance", id);
	}

	/** A new file of that name and content, kept in the store, that a field can then hold. */
	@Override
	public IAttachment createAttachment(IContext context, String name, InputStream content) {
		try {
			DBFile file = store().add(new DBFile(name, content.readAllBytes()));
			store().record("created attachment " + name);
			return file;
		}
		catch (IOException e) {
			throw new IllegalArgumentException("Cannot read the content of " + name, e);
		}
	}
}

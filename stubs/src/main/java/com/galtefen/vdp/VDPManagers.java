/* Stand-in for the host platform, which is not available here: the platform's managers of forms, resource definitions, views and workflow instances. */
package com.galtefen.vdp;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.form.domain.MailTemplateForm;
import com.galtefen.vdp.form.domain.WorkflowForm;
import com.galtefen.vdp.form.domain.WorkflowSubForm;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.TableResourceDefinition;
import com.galtefen.vdp.view.domain.ResourceDefinitionView;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.Store;

public class VDPManagers {

	public static FormManager getFormManager() {
		return new FormManager();
	}

	public static ResourceManager getResourceManager() {
		return new ResourceManager();
	}

	public static ViewManager getViewManager() {
		return new ViewManager();
	}

	public static WorkflowManager getWorkflowManager() {
		return new WorkflowManager();
	}

	public static ActivityManager getActivityManager() {
		return new ActivityManager();
	}

	public static SubscriptionManager getSubscriptionManager() {
		return new SubscriptionManager();
	}

	/** The subscriptions between resource definitions, kept in the store (the example data declares none). */
	public static class SubscriptionManager {

		public java.util.List<com.galtefen.vdp.subscription.domain.Subscription> getSubscriptionByDefinitions(com.galtefen.vdp.resource.domain.ResourceDefinition parent,
				com.galtefen.vdp.resource.domain.ResourceDefinition child) {
			return Store.get().all(com.galtefen.vdp.subscription.domain.Subscription.class, subscription -> subscription.getParent() == parent && subscription.getChild() == child);
		}
	}

	/** The activity of the task instances. */
	public static class ActivityManager {

		/** The actions done on a manual task instance, oldest first. */
		public Collection<com.galtefen.vdp.activity.structures.ManualActionDesc> getManualActions(com.galtefen.vdp.activity.domain.ManualTaskInstance taskInstance) {
			return taskInstance.getActions();
		}
	}

	public static class FormManager {

		/** Every form of the project: of its definitions, tasks, actions and workflows. */
		public Collection<IForm> getAllFormsByProject(Project project) {
			return new ArrayList<>(Store.get().all(Form.class, form -> Store.projectOf(form.getOwner()) == project));
		}

		public List<WorkflowForm> getWorkflowForms(Workflow workflow) {
			return Store.get().all(WorkflowForm.class, form -> form.getOwner() == workflow);
		}

		public List<WorkflowSubForm> getWorkflowSubForms(Workflow workflow) {
			return Store.get().all(WorkflowSubForm.class, form -> form.getOwner() == workflow);
		}

		public List<MailTemplateForm> getMailTemplateForms(Workflow workflow) {
			return Store.get().all(MailTemplateForm.class, form -> form.getOwner() == workflow);
		}

		public List<MailForm> getMailForms(Workflow workflow) {
			return Store.get().all(MailForm.class, form -> form.getOwner() == workflow);
		}
	}

	public static class ResourceManager {

		/** The internal definitions of the catalog, when asked: those of the rows of table fields. */
		public List<ResourceDefinition> getResourceDefinitionsByInternal(Catalog catalog, boolean internal) {
			return Store.get().all(ResourceDefinition.class, definition -> definition.getCatalog() == catalog
					&& definition instanceof TableResourceDefinition == internal);
		}
	}

	public static class WorkflowManager {

		/** The stored workflow instance of that id, or null. */
		public WorkflowInstance getWorkflowInstance(IStorageKey id) {
			return Store.get().first(WorkflowInstance.class, instance -> instance.getId().equals(id));
		}
	}

	public static class ViewManager {

		public List<ResourceDefinitionView> getResourceDefinitionViews(ResourceDefinition definition) {
			return Store.get().all(ResourceDefinitionView.class, view -> view.getScope() == definition);
		}
	}
}

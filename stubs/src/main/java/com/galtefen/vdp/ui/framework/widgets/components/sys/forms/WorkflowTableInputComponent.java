/* Stand-in for the host platform, which is not available here: the input component of a field
 * linking workflow instances of a catalog (the design's parameter container names their process):
 * its rows are the instances as a view shows them. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.Store;

public class WorkflowTableInputComponent extends BaseInputTableComponent {

	public WorkflowTableInputComponent(AbstractField field) {
		super(field);
	}

	public ICatalog getTargetCatalog() {
		return getTargetWorkflowContainer().getCatalog();
	}

	/** The view of the instances: the one named like the field. */
	public String getViewName() {
		return getPropertyName();
	}

	/** The process of the linked documents: the one the design's parameter container names. */
	public IWorkflowContainer getTargetWorkflowContainer() {
		return Store.get().find(WorkflowContainer.class, getParameterString("container"));
	}

	public IWorkflowContainer getWorkflowContainer() {
		return getTargetWorkflowContainer();
	}

	@Override
	public List<IResource> getRows() {
		List<IResource> rows = new ArrayList<>();
		Object value = getValue();
		for (Object instance : value instanceof Collection ? (Collection<?>) value : List.of()) {
			rows.add(new ProcessStorageResource((ProcessWorkflowInstance) instance));
		}
		return rows;
	}
}

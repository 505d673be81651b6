/* Stand-in for the host platform, which is not available here: the process module's services: the views. */
package com.galtefen.vdp;

import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import standin.Store;

public class VDPServices {

	public static ViewService getViewService() {
		return new ViewService();
	}

	/** The views: labels of their columns. */
	public static class ViewService {

		/** The label of the property a column of the view shows (the first definition of the view's scope that has it), or the column's name. */
		public String findColumnPropertyLabel(String columnName, View view, String language) {
			Object scope = view.getScope();
			for (Workflow workflow : Store.get().all(Workflow.class, workflow -> scope == workflow || scope == workflow.getWorkflowContainer() || scope == workflow.getCatalog())) {
				IProperty property = workflow.getResourceDefinition().getProperty(columnName);
				if (property != null) {
					return property.getLabel();
				}
			}
			if (scope instanceof IResourceDefinition && ((IResourceDefinition) scope).getProperty(columnName) != null) {
				return ((IResourceDefinition) scope).getProperty(columnName).getLabel();
			}
			return columnName;
		}
	}
}

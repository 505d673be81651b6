/*
 * Adds a "copy document" button to a loaded form when configuration allows it. Settings are read
 * under ResourceCopyService.RESOURCECOPY_BEHAVIOR_PREFIX plus the workflow container name: task
 * filter, status filter, button label, subform and target task. onAfterLoad returns early without
 * the button when a filter rejects the instance. Otherwise it stores subform and targetTask in
 * fields that the button's click listener reads later. A click saves the instance and navigates to
 * the document "copy" method, either in a lightbox or at top level.
 */
package com.jallera.kit.ui.extensions.document;

import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.jallera.kit.services.ResourceCopyService;
import com.jallera.sdk.commons.utils.EasysiteUtils;

public class CopyWorkflowInstanceDocumentExtension extends BaseDocumentExtension {

    private String subform;
    private String targetTask;

    @Override
    public boolean onAfterLoad() {

        IConfiguration configuration = this.getWorkflowInstance().getCatalog().getConfiguration();
        String ResourceContainerName = this.getWorkflowInstance().getWorkflow().getWorkflowContainer().getName();
        String startKey = ResourceCopyService.RESOURCECOPY_BEHAVIOR_PREFIX + ResourceContainerName;

        // Each setting is a suffix on the same key, e.g. startKey + ".task-filter"; the filters
        // are semicolon-separated lists.
        String taskFilters = configuration.getStringUserProperty(startKey + ".task-filter");
        String buttonLabel = configuration.getStringUserProperty(startKey + ".button-label");
        String statusFilters;
        String[] statusArray ;

        //display button selecting with a task filter (status 2: started)
        if (StringUtils.isNotEmpty(taskFilters) && this.getWorkflowInstance().getStatus()==2) {
            // The task filter is checked only while the instance status is 2 (started); for any
            // other status it is skipped and only the status filter below applies. With
            // "Review;Approve" and current task "Approve", the exact, case-sensitive match
            // succeeds.
            String[] tasks = taskFilters.split(";");
            Boolean isTaskFound =false;
            for (String task : tasks) {
                if (this.getWorkflowInstance().getCurrentTaskInstance(this.getWorkflowModule().getLoggedOnUserContext()).getTask().getName().equals(task)){
                    isTaskFound =true;
                    break;
                }
            }

            // The current task is in no listed entry, so load finishes without adding the button.
            if (!isTaskFound) {
                return super.onAfterLoad();
            }
        }

        //if configuration of status exist
        //display button selecting with a status filter
        statusFilters= configuration.getStringUserProperty(startKey + ".status-filter");
        
    	// An empty or missing status filter means no restriction; when both filters are set, both
    	// must pass.
    	if (StringUtils.isNotEmpty(statusFilters) ) {
    		statusArray = statusFilters.split(";");
    		Boolean isStatusInArray = isStatusInArray(statusArray);
			if (!isStatusInArray) {
                return super.onAfterLoad();
            } 
		}

        // Kept in fields because the anonymous click listener reads them after onAfterLoad has
        // returned.
        this.subform = configuration.getStringUserProperty(startKey + ".subform");
        this.targetTask = configuration.getStringUserProperty(startKey + ".newdocument.task");

		IResourceController rc = this.getResourceController();
		this.getResourceController();
		// 1: top button container
		NamedContainer container = rc.getButtonContainer(1);
		// Index 0 places the button first in the top container.
		container.add(this.getNewDocumentButton(buttonLabel), 0);
		return super.onAfterLoad();
	}
    
    /**
	 * @return true if the status of the document is in the array
	 */
    private Boolean isStatusInArray(String statusArray[]) {
    	// Maps TERMINATED to 32, ABORTED to 128 and STARTED to 2 and returns true if any listed
    	// name matches the current status. Names are case-sensitive, and unknown entries fall
    	// through the switch and are ignored. For example, "STARTED;TERMINATED" with status 32
    	// gives true.
    	Boolean isStatusInArray = false;
    	for (String status : statusArray) {
			switch (status) {
			case "TERMINATED":
				if (this.getWorkflowInstance().getStatus()==32) {
					isStatusInArray = true;
				}
				break;
			case "ABORTED":
				if (this.getWorkflowInstance().getStatus()==128) {
					isStatusInArray = true;
				}
				break;
			case "STARTED":
				if (this.getWorkflowInstance().getStatus()==2) {
					isStatusInArray = true;
				}
				break;
			}
		}
    	return isStatusInArray;
    	
    }

    private CtlButton getNewDocumentButton(String buttonLabel) {
        // An empty label falls back to the localized key
        // LG_COPY_RESOURCE_DOCUMENT_EXTENSION_BUTTON_LABEL.
        CtlButton button = new CtlButton("newDoc", new CtlLocalizedText(StringUtils.isEmpty(buttonLabel) ? "LG_COPY_RESOURCE_DOCUMENT_EXTENSION_BUTTON_LABEL" : buttonLabel));

        button.addActionListener(new ActionListener() {
            @Override
            public void onClick(ActionEvent actionEvent) {
                // Saving first lets the copy read the instance's current values rather than the
                // last stored ones.
                CopyWorkflowInstanceDocumentExtension.this.getWorkflowInstance().save(CopyWorkflowInstanceDocumentExtension.this.getWorkflowModule().getLoggedOnUserContext());

            	NavigateContext navigateContext = new NavigateContext();
                navigateContext.setClassName("document");
                navigateContext.setMethodName("copy");
                navigateContext.setParameter("resourceuri", CopyWorkflowInstanceDocumentExtension.this.getWorkflowInstance().getProtocolURI());
                navigateContext.setParameter("subform", CopyWorkflowInstanceDocumentExtension.this.subform);
                navigateContext.setParameter("targetTask", CopyWorkflowInstanceDocumentExtension.this.targetTask);

                // add lightbox if need to display in an another level
                if (EasysiteUtils.isIncludedInEasySite(Navigator.getNavigator().getRootNavigator())) {
                    // Inside EasySite the copy opens in the current navigation's "lightbox" part;
                    // otherwise the top navigator handles it directly.
                    navigateContext.setPartName("lightbox");
                    Navigator.getNavigator().getCurrentNavigation().navigate(navigateContext);
                } else {
                    Navigator.getNavigator().navigate(navigateContext);
                }
            }
        });


        return button;

    }
}

/*
 * Keeps the workflow action being run, and the resource it runs on, in a per-thread slot. Callers
 * set it with buildWorkflowActionEvent, read it through getWorkflowActionEvent and empty it with
 * clearWorkflowActionEvent. getResourceController resolves the controller from the resource's
 * module.
 */
package com.jallera.kit.ui.extensions.events;

import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowModule;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.utils.Logger;

public class WorkflowActionEvent {
    private static final Logger LOG = Logger.getLogger(WorkflowActionEvent.class);
    /**
     * Each thread sees only its own event; get returns null before any build on that thread or
     * after a clear.
     */
    private static ThreadLocal<WorkflowActionEvent> actionEvent = new ThreadLocal<>();

    private IResource resource;
    private IAction action;

    private WorkflowActionEvent(IResource resource, IAction action) {
        this.resource = resource;
        this.action = action;
    }

    public static void buildWorkflowActionEvent(IResource resource, IAction action) {
        // Overwrites any event already set on this thread.
        actionEvent.set(new WorkflowActionEvent(resource, action));
    }

    public static void clearWorkflowActionEvent() {
        actionEvent.set(null);
    }

    public static WorkflowActionEvent getWorkflowActionEvent() {
        return actionEvent.get();
    }

    public IResource getResource() {
        return resource;
    }

    public IAction getAction() {
        return action;
    }

    public IResourceController getResourceController() {
        try {
            // The module must be a ProcessWorkflowModule; on WorkflowModuleException the error is
            // logged and null is returned.
            return ((ProcessWorkflowModule) resource.getModule()).getResourceController(resource);
        } catch (WorkflowModuleException e) {
            LOG.error(e);
            return null;
        }
    }
}

/*
 * Holds the details of one cell edit for the current thread: the view item, input component,
 * resource, property and value. A caller stores it with buildCellEvent, code on the same thread
 * reads it back through getCellEvent, and clearCellEvent empties the slot afterwards. Because the
 * holder is a ThreadLocal, each thread sees only the event it built itself.
 */
package com.jallera.kit.ui.extensions.events;

import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowModule;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.view.extensions.ViewItem;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

public class CellEvent {
    private static final Logger LOG = Logger.getLogger(CellEvent.class);
    /**
     * One slot per thread; get returns null until buildCellEvent runs on that thread, and again
     * after clearCellEvent.
     */
    private static ThreadLocal<CellEvent> cellEvent = new ThreadLocal<CellEvent>();

    private ViewItem viewItem;
    private BaseInputComponent component;
    private IResource resource;
    private IProperty property;
    private Object value;

    /**
     * Private, so instances come only from buildCellEvent.
     */
    private CellEvent(ViewItem viewItem, BaseInputComponent component, IResource resource, IProperty property, Object value) {
        this.viewItem = viewItem;
        this.component = component;
        this.resource = resource;
        this.property = property;
        this.value = value;
    }

    public static void buildCellEvent(ViewItem viewItem, BaseInputComponent component, IResource resource, IProperty property, Object value) {
        // Replaces any event already stored for this thread.
        cellEvent.set(new CellEvent(viewItem, component, resource, property, value));
    }

    public static void clearCellEvent() {
        // Stores null, so getCellEvent on this thread returns null until the next buildCellEvent.
        cellEvent.set(null);
    }

    public static CellEvent getCellEvent() {
        return cellEvent.get();
    }

    public IResource getResource() {
        return resource;
    }

    public IResourceController getResourceController() {
        try {
            // The resource's module is cast to ProcessWorkflowModule; a module of any other type
            // raises ClassCastException, which this catch does not handle.
            return ((ProcessWorkflowModule) resource.getModule()).getResourceController(resource);
        } catch (WorkflowModuleException e) {
            // On WorkflowModuleException the error is only logged and null is returned, so callers
            // must handle a null controller.
            LOG.error(e);
            return null;
        }
    }

    public IProperty getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public BaseInputComponent getComponent() {
        return component;
    }

}

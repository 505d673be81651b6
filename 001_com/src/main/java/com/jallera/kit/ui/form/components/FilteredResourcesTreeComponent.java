/*
 * Form component that shows a tree of resources, filtered on up to two levels, within a chosen
 * scope and view. The framework fills the protected fields through the setters and then calls
 * afterInit. afterInit turns the filter properties into list names and resolves the scope and view
 * URIs, either from the configured scope and view name or from the scopeURI and viewURI
 * parameters. It then reads the two storage labels and only then builds the tree. render just
 * returns that tree, so it is null until afterInit has run.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseComponent;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlTreeView;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntry;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntryClickListener;
import com.jallera.kit.ui.widgets.tree.CtlResourceTree;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.Validate;

public class FilteredResourcesTreeComponent extends BaseComponent {
    private static final long serialVersionUID = 1L;

    /** The first level filter */
    protected IProtocolSupport propertyFilterLevel1;
    protected String filterLevel1ListName;
    /** The second level filter */
    protected IProtocolSupport propertyFilterLevel2;
    protected String filterLevel2ListName;

    protected String scopeProtocolURI;
    protected String viewToDisplayProtocolURI;
    protected String viewName;

    protected IProtocolSupport scope;
    protected boolean displayEmptyResources;
    protected String storageLevel1Label;
    protected String storageLevel2Label;
    /** The tree component itself */
    protected CtlTreeView treeView;

    private void initTreeView() {
        // All settings are passed as values at construction, so changing these fields after
        // afterInit does not reach the tree.
        treeView = new CtlResourceTree(new TreeEntryClickListener() {
            /**
             * When selecting an entry we only want that entry to stay selected
             */
            public void onClick(TreeEntry treeEntry) {
                TreeEntry selectedEntry = null;
                Collection selectedEntries = treeView.getSelectedEntries();
                for (Iterator iterEntry = selectedEntries.iterator(); iterEntry.hasNext(); ) {
                    selectedEntry = (TreeEntry) iterEntry.next();
                    // Null entries are skipped, and the clicked entry is matched with equals, so
                    // any entry equal to it also stays selected.
                    if (selectedEntry != null && !treeEntry.equals(selectedEntry)) {
                        selectedEntry.setSelected(false);
                    }
                }
            }
        }, scopeProtocolURI, filterLevel1ListName, filterLevel2ListName, viewToDisplayProtocolURI, displayEmptyResources, storageLevel1Label, storageLevel2Label);
    }

    /** Automatically called by the framework */
    public void afterInit() {
        super.afterInit();

        if (propertyFilterLevel1 != null) {
            // The filter property is cast to Property to read its name; only the name is handed on
            // to the tree.
            filterLevel1ListName = ((Property) propertyFilterLevel1).getName();
        }
        if (propertyFilterLevel2 != null) {
            filterLevel2ListName = ((Property) propertyFilterLevel2).getName();
        }

        // A configured scope with a view name takes precedence; the URI parameters are read only
        // otherwise, for example when no scope was set.
        if (scope != null && StringUtils.isNotEmpty(this.viewName)) {
            IWorkflowModule workflowModule = Modules.getWorkflowModule();
            try {
                IView view = null;
                if (scope instanceof IWorkflowContainer) {
                    view = workflowModule.getView(workflowModule.getLoggedOnUserContext(), (IWorkflowContainer) scope, viewName);
                } else if (scope instanceof IResourceDefinition) {
                    view = workflowModule.getView(workflowModule.getLoggedOnUserContext(), (IResourceDefinition) scope, viewName);
                }

                // A scope that is neither a workflow container nor a resource definition leaves
                // view null, and this throws an IllegalArgumentException that the catch below does
                // not handle.
                Validate.notNull(view, "The 'view' object should not be null!");

                this.viewToDisplayProtocolURI = view.getProtocolURI();
                this.scopeProtocolURI = scope.getProtocolURI(true);
            } catch (WorkflowModuleException e) {
                // Workflow lookup errors are wrapped as an SDKException, which ends initialization
                // without a tree.
                throw new SDKException(e);
            }
        } else {
            scopeProtocolURI = getParameterString("scopeURI");
            viewToDisplayProtocolURI = getParameterString("viewURI");
        }

        // The labels come from parameters in both branches.
        this.storageLevel1Label = getParameterString("storageLevel1Label");
        this.storageLevel2Label = getParameterString("storageLevel2Label");

        // Must stay last, because the tree receives the URIs, list names and labels computed
        // above.
        initTreeView();
    }

    /** Automatically called by the framework */
    public IWritable render() throws RenderException {

        return treeView;
    }

    /* Begin setter */

    public void setPropertyFilterLevel2(IProtocolSupport propertyFilterLevel2) {
        this.propertyFilterLevel2 = propertyFilterLevel2;
    }

    public void setPropertyFilterLevel1(IProtocolSupport propertyFilterLevel1) {
        this.propertyFilterLevel1 = propertyFilterLevel1;
    }

    public void setDisplayEmptyResources(boolean displayEmptyResources) {
        this.displayEmptyResources = displayEmptyResources;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public void setScope(IProtocolSupport scope) {
        this.scope = scope;
    }
    /* End setter */
}

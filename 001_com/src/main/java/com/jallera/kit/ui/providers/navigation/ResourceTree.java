/*
 * Navigation that shows a resource tree with single selection. The constructor copies navigation
 * parameters into fields: the scope URI, two filter list names, the view URI, the empty-resource
 * flag and two storage labels. init passes these fields to a new CtlResourceTree together with a
 * click listener, and render wraps that tree in a single-entry writer. init must run before
 * render, because render adds the resourceTree field, which stays unset until init assigns it.
 */
package com.jallera.kit.ui.providers.navigation;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.navigations.BaseNavigation;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.template.SingleEntryWriter;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlTreeView;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntry;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntryClickListener;
import com.jallera.kit.ui.widgets.tree.CtlResourceTree;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;

public class ResourceTree extends BaseNavigation {

    private static final long serialVersionUID = 1L;
    private static Logger LOG = Logger.getLogger(ResourceTree.class);

    public static final String PARAMETER_FILTER_LEVEL_1 = "filterLevel1";
    public static final String PARAMETER_FILTER_LEVEL_2 = "filterLevel2";
    public static final String PARAMETER_SCOPE_URI = "scopeURI";
    public static final String PARAMETER_VIEW_URI = "viewURI";
    public static final String PARAMETER_DISPLAY_EMPTY_RESOURCES = "displayEmptyResources";
    public static final String PARAMETER_STORAGE_LEVEL1_LABEL = "storageLevel1Label";
    public static final String PARAMETER_STORAGE_LEVEL2_LABEL = "storageLevel2Label";


    protected String filterLevel1ListName;

    protected String filterLevel2ListName;

    protected String scopeProtocolURI;

    protected String viewToDisplayProtocolURI;

    protected boolean displayEmptyResources = false;

    protected String storageLevel1Label;

    protected String storageLevel2Label;

    protected CtlTreeView resourceTree;

    /**
     * Constructor
     *
     * @param context INavigateContext
     */
    public ResourceTree(INavigateContext context) {
        super(context);
        this.filterLevel1ListName = context.getParameterString(PARAMETER_FILTER_LEVEL_1);
        this.filterLevel2ListName = context.getParameterString(PARAMETER_FILTER_LEVEL_2);
        this.scopeProtocolURI = context.getParameterString(PARAMETER_SCOPE_URI);
        this.viewToDisplayProtocolURI = context.getParameterString(PARAMETER_VIEW_URI);
        // Only a parameter that Boolean.valueOf reads as true, such as "true" or "TRUE", turns the
        // flag on; a missing value or any other text such as "yes" keeps the default false.
        if (context.getParameterString(PARAMETER_DISPLAY_EMPTY_RESOURCES) != null && Boolean.valueOf(context.getParameterString(PARAMETER_DISPLAY_EMPTY_RESOURCES))) {
            this.displayEmptyResources = true;
        }
        this.storageLevel1Label = context.getParameterString(PARAMETER_STORAGE_LEVEL1_LABEL);
        this.storageLevel2Label = context.getParameterString(PARAMETER_STORAGE_LEVEL2_LABEL);
    }

    /**
     * Builds the tree from the fields set by the constructor; each call replaces resourceTree with
     * a new CtlResourceTree wired to a fresh click listener.
     */
    @Override
    public void init(Element elt) {
        // create the resource tree
        resourceTree = new CtlResourceTree(getClickListener(), this.scopeProtocolURI, this.filterLevel1ListName, this.filterLevel2ListName, this.viewToDisplayProtocolURI,this.displayEmptyResources,storageLevel1Label,storageLevel2Label);
    }

    public IWritable render() throws RenderException {
        SingleEntryWriter tw = new SingleEntryWriter();
        tw.add(resourceTree);
        return tw;
    }

    /**
     * Gets a new Events listener
     */
    private TreeEntryClickListener getClickListener() {
        // The listener reads resourceTree when a click arrives, not when the listener is created,
        // so it works even though it is built before the tree is assigned. Each click clears the
        // selection of every other selected entry, so only the clicked one can stay selected: with
        // A and B selected and a click on C, A and B are unselected.
        return new TreeEntryClickListener() {
            public void onClick(TreeEntry o) {
                // Unselect other entries...
                Collection selectedEntries = resourceTree.getSelectedEntries();
                Iterator iterEntry = selectedEntries.iterator();
                while (iterEntry.hasNext()) {
                    TreeEntry selectedEntry = (TreeEntry) iterEntry.next();
                    // Null entries in the selection are skipped, and the clicked entry is matched
                    // by equals so it keeps its own state.
                    if ((selectedEntry != null) && (!o.equals(selectedEntry))) {
                            selectedEntry.setSelected(false);
                    }
                }
            }
        };
    }


}

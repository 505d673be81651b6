/*
 * Pages through the resources of a view found by its protocol URI, for the extended resource view
 * provider. Each getItems call resolves the view again through the workflow module and gets its
 * controller. It then evaluates the total size for the view's scope into nbItems, sets start and
 * count, and evaluates the page. Both counters are state written by getItems: size() returns
 * itemCursor, the position after the last loaded page, and getNbLoadedItems() returns nbItems, so
 * both read zero until getItems has run.
 */
package com.jallera.kit.ui.providers.views.system;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Query result.
 */
public class ExtendedResourceQueryResult extends QueryResult<IResource> {
    /**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger(ExtendedResourceQueryResult.class);
    /**
     * Number of item.
     */
    protected int nbItems = 0;
    /**
     * Position after the last loaded item.
     */
    protected int itemCursor = 0;
    /**
     * Protocol URI.
     */
    protected String viewProtocolUri;

    /**
     * Instantiates a new extended resource query result.
     * 
     * @param viewProtocolUri
     *            view protocol url
     */
    public ExtendedResourceQueryResult(final String viewProtocolUri) {
        // Only the view protocol URI is kept here; all paging is done in getItems.
        super("", "", null);
        this.viewProtocolUri = viewProtocolUri;
    }

    @Override
    public List<IResource> getItems(final int firstResult, final int maxResults) {

        Collection<IResource> resources = new ArrayList<IResource>();
        try {
            final IWorkflowModule workflowModule = Modules.getWorkflowModule();
            final IView view = (IView) workflowModule.getElementByProtocolURI(viewProtocolUri);
            // A missing view throws here and is caught below, so the caller gets an empty page
            // rather than an exception.
            Validate.notNull(view,
                    "Unable to find view element. Check view protocol URI: " + viewProtocolUri);
            IViewController viewController = ViewUtils.getViewControllerByView(view);

            // The scope is tested against four types in order; a scope that matches none leaves
            // nbItems at its previous value and the page empty.
            if (view.getScope() instanceof ICatalog) {
                nbItems = viewController.evaluateSize((ICatalog) view.getScope());
            } else if (view.getScope() instanceof IWorkflowContainer) {
                nbItems = viewController.evaluateSize((IWorkflowContainer) view.getScope());
            } else if (view.getScope() instanceof IWorkflow) {
                nbItems = viewController.evaluateSize((IWorkflow) view.getScope());
            } else if (view.getScope() instanceof IResourceDefinition) {
                nbItems = viewController.evaluateSize((IResourceDefinition) view.getScope());
            }

            // Start and count are set on the controller before evaluate is called, so the page
            // window applies to that evaluation.
            viewController.setStart(firstResult);
            // The count is the page size. For example, firstResult 20 and maxResults 30 give a count
            // of 30.
            viewController.setCount(maxResults);

            if (view.getScope() instanceof ICatalog) {
                resources = viewController.evaluate((ICatalog) view.getScope());
            } else if (view.getScope() instanceof IWorkflowContainer) {
                resources = viewController.evaluate((IWorkflowContainer) view.getScope());
            } else if (view.getScope() instanceof IWorkflow) {
                resources = viewController.evaluate((IWorkflow) view.getScope());
            } else if (view.getScope() instanceof IResourceDefinition) {
                resources = viewController.evaluate((IResourceDefinition) view.getScope());
            }
        } catch (final Exception ex) {
            // Any failure, including the null check above, is only logged; resources then holds
            // whatever was last assigned, which is the empty list if evaluate was never reached.
            LOG.error("Unable to evaluate view: " + viewProtocolUri, ex);
        }

        // For example, firstResult 20 with 10 resources returned sets itemCursor to 30, while an
        // empty page sets it to firstResult.
        itemCursor = firstResult + resources.size();

        // The cast requires the controller's collection to be a List.
        return (List<IResource>) resources;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtefen.vdoc.core.domain.QueryResult#size()
     */
    @Override
    public int size() {
        // Counts up to the end of the last loaded page, not the evaluated total.
        return itemCursor;
    }

    public int getNbLoadedItems() {
        // Total evaluated by the view controller for the scope during the last getItems call.
        return nbItems;
    }

}

/*
 * Supplies a list view of resources whose columns come from a view definition found by its
 * protocol URI, and whose rows come from a paged query on that same view. init must run first: it
 * reads the protocol-uri attribute from the XML view's view-definition child. When the model has
 * no columns yet, it also adds one model column for each column in the referenced view's XML
 * definition. getQueryResult then passes protocolUri to ExtendedResourceQueryResult, and fetchLine
 * turns each fetched resource into a row by evaluating each non-system list column against it.
 */
package com.jallera.kit.ui.providers.views.base;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.ui.core.providers.IQueryResultViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.QueryResultViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.view.domain.View;
import com.jallera.kit.ui.providers.views.system.ExtendedResourceQueryResult;
import com.jallera.kit.utils.ExpressionUtils;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Query Resource: provides capacity to define custom columns in list view. Fetches resource and apply custom columns.
 * 
 */
public class ExtendedQueryResourceViewProvider extends BaseViewProvider implements IQueryResultViewProvider<IResource> {
    /**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger(ExtendedQueryResourceViewProvider.class);
    /**
     * View definition.
     */
    protected Element viewDefinitionElement;
    /**
     * View element.
     */
    protected IView view;
    /**
     * View url.
     */
    protected String protocolUri;

    /**
     * Instantiates a new extended query resource view provider.
     * 
     * @param context
     *            context
     * @param view
     *            view
     */
    public ExtendedQueryResourceViewProvider(final INavigateContext context, final CtlAbstractView view) {
        super(context, view);
    }

    @Override
    public void init() {
        // The cast requires the control to be an XMLView; view-definition is looked up among the
        // direct children of its element.
        Element viewElement = ((XMLView) this.getView()).getElement();
        viewDefinitionElement = XMLUtils.selectChildElement(viewElement, "view-definition");
        Validate.notNull(viewDefinitionElement, "view-definition element should not be null!");
        protocolUri = viewDefinitionElement.getAttribute("protocol-uri");
        Validate.notNull(protocolUri, "protocol-uri element should not be null!");

        final QueryResultViewModel viewModel = (QueryResultViewModel) this.getModel();

        // Existing columns mean the model is already set; returning here also skips loading the
        // view and the call to super.init(), so the view field stays null on this path.
        if (CollectionUtils.isNotEmpty(viewModel.getColumns())) {
            // nothing to do
            return;
        } else {
            try {
                // The referenced view's XML definition is parsed and walked as definition, then
                // view, then its column children.
                view = (IView) this.getPortalModule().getElementByProtocolURI(protocolUri);
                Document viewDocument = DomReader.stdRead(view.getXmlDefinition());
                Element innerDefinitionElement = XMLUtils.selectChildElement(viewDocument, "definition");
                Element innerViewElement = XMLUtils.selectChildElement(innerDefinitionElement, "view");
                List<Element> columnElements = XMLUtils.selectChildNodes(innerViewElement, "column");
                for (Element columnElement : columnElements) {
                    // Columns whose name already exists in the model are left untouched, so a name
                    // listed twice in the definition is added only once.
                    if (viewModel.getColumnByName(columnElement.getAttribute("name")) == null) {
                        int columnType = convertType(columnElement.getAttribute("type"));
                        int columnZone = convertZone(columnElement.getAttribute("zone"));
                        // The view service resolves the label from the column name, the view and
                        // the current language; the cast requires the element to be a View.
                        String label = VDPServices.getViewService().findColumnPropertyLabel(
                                columnElement.getAttribute("name"), (View) view, this.getLanguage());
                        ViewModelColumn modelColumn = new ViewModelColumn(columnElement.getAttribute("name"), label,
                                columnType);
                        modelColumn.setZone(columnZone);
                        viewModel.addColumn(modelColumn);
                    }

                }
            } catch (ModuleException e) {
                // Module failures are rethrown as the unchecked SDKException, so init never
                // completes with a partly loaded view.
                throw new SDKException(e);
            }
        }

        super.init();
    }

    /**
     * Reads protocolUri, so it depends on init having run first.
     */
    public QueryResult<IResource> getQueryResult() {
        return new ExtendedResourceQueryResult(protocolUri);
    }

    @Override
    public ViewModelItem fetchLine(final IResource resource) {
        final ViewModelItem viewModelItem = new ViewModelItem(resource);
        // Columns come from the displayed list view rather than the model, so each value is keyed
        // by the list column's name.
        final List<CtlListView.Column> columns = this.getView().getListView().getColumns();

        for (final CtlListView.Column column : columns) {
            if (column.isSystemColumn()) {
                continue;
            }
            // Each column name is evaluated as an expression against the resource in the sysadmin
            // context.
            viewModelItem.setValue(column.getName(), ExpressionUtils.getValue(column.getName(), this
                    .getPortalModule().getSysadminContext(), resource));

            // Only the sys_Reference column gets a link, built from the request base URL plus the
            // resource URI; the cast requires the resource to be a workflow instance.
            if ("sys_Reference".equals(column.getName())) {
                viewModelItem.setLinkUrl(Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl()
                        + ((IWorkflowInstance) resource).getURI());
            }
        }

        return viewModelItem;
    }

    /**
     * Gets the type.
     * 
     * @param attribute
     *            attribute
     * @return the type
     */
    static int convertType(final String attribute) {
        // Maps a type name, ignoring case, to a column type code: empty and STRING give 0, INTEGER
        // 1, TIMESTAMP 2, LIST 3, TITLED_IMAGE 4 and FLOAT 5, while any other name also gives 0.
        // For example, "integer" yields 1 and "BOOLEAN" yields 0.
        if (StringUtils.isEmpty(attribute)) {
            return 0;
        } else if ("STRING".equalsIgnoreCase(attribute)) {
            return 0;
        } else if ("INTEGER".equalsIgnoreCase(attribute)) {
            return 1;
        } else if ("TIMESTAMP".equalsIgnoreCase(attribute)) {
            return 2;
        } else if ("LIST".equalsIgnoreCase(attribute)) {
            return 3;
        } else if ("TITLED_IMAGE".equalsIgnoreCase(attribute)) {
            return 4;
        } else if ("FLOAT".equalsIgnoreCase(attribute)) {
            return 5;
        }
        return 0;
    }

    /**
     * Gets the zone.
     * 
     * @param attribute
     *            attribute
     * @return the zone
     */
    static int convertZone(final String attribute) {
        // Zone names are resolved by XMLView's own mapping.
        return XMLView.getZone(attribute);
    }

}

/*
 * Supplies the rows of the embedded list that shows the selected workflow instances, and lets the
 * user add and remove them. The selection lives in selectedItems, which getObjects hands to the
 * view and which the owning component reads and replaces; each add or delete writes that same
 * collection to the linked AbstractField and refreshes. init adds extra columns from custom-column
 * elements of the view's XML and wires the browse button to a multiple item selector, so
 * setViewProtocolUri must be called before init. fetchLine builds each row from fixed instance
 * properties plus custom-column values read by property path.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.core.utils.Introspector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ICollectionViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.jallera.kit.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This provider allows to display the list of selected items in the component.
 * 
 */
public class MultipleIWorkflowInstanceViewProvider extends BaseViewProvider implements ICollectionViewProvider<IWorkflowInstance> {

    private static final Logger LOG = Logger.getLogger(MultipleIWorkflowInstanceViewProvider.class);

    // ----------------
    // Attributes
    // ----------------

    protected SelectorInputComponent itemSelectorField;

    /**
     * Replaced, not copied, by setSelectedItems, so the component, the field and this provider may
     * share one collection object.
     */
    private Collection<IWorkflowInstance> selectedItems = new ArrayList<IWorkflowInstance>();

    /**
     * Set by the owning component after init; delete and the browse listener write through it, so
     * it must be set before either runs.
     */
    private AbstractField abstractField;

    protected String viewProtocolUri;

    /**
     * Holds the users parameter passed in by the owning component.
     */
    protected Map<String, Object> parameters = new HashMap<String, Object>();

    // ----------------
    // Getters / Setters
    // ----------------
    public String getViewProtocolUri() {
        return viewProtocolUri;
    }

    public void setViewProtocolUri(String viewProtocolUri) {
        this.viewProtocolUri = viewProtocolUri;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    // -----------------
    // Constructor
    // -----------------
    public MultipleIWorkflowInstanceViewProvider(final INavigateContext context, final CtlAbstractView view) {
        super(context, view);
    }

    /**
     * Overrides the initialization method.
     * 
     * @see BaseViewProvider#init()
     */
    public void init() {
        super.init();
        // A view that is not an XMLView yields no element, so no custom columns are added.
        Element viewElement = this.getViewElement();
        if (viewElement != null) {
            buildColumns((ICollectionViewModel) getModel(), viewElement);
        }
        initAddButton();
    }

    /**
     * Allows to get the list of selected items to display in the list.
     * 
     * @return {@link Collection}
     */
    public Collection<IWorkflowInstance> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Allows to set the list of selected items to display in the list.
     * 
     * @param selectedItems
     */
    public void setSelectedItems(Collection<IWorkflowInstance> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Set the initial list of items.
     * 
     * @return {@link Collection}
     * @see ICollectionViewProvider#getObjects()
     */
    public Collection<IWorkflowInstance> getObjects() {
        return selectedItems;
    }

    /**
     * Fetching to make on each line.
     * 
     *@param line
     *            on which to apply the fetching
     * @return the model
     * @see ICollectionViewProvider#fetchLine(Object)
     */
    public ViewModelItem fetchLine(final IWorkflowInstance line) {
        ViewModelItem modelItem = new ViewModelItem();
        // The instance itself serves as the row key.
        modelItem.setKey(line);
        modelItem.setValue("name", line.getName());
        modelItem.setValue("modificationDate", line.getModifiedDate());
        CtlHyperLink link = new CtlHyperLink(Navigator.getNavigator().generateId() + "Link", line.getName());
        link.setTarget("_blank");
        // The link gets a URL only for an instance with an id; the request base URL and the
        // instance URI are joined with no separator added.
        if (line.getId() != null) {
            String baseURL = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl();
            String url = baseURL + line.getURI();
            link.setUrl(url);
        }
        modelItem.setValue("label", link);
        // getCreatedBy is dereferenced directly, so each listed instance is expected to have a
        // creator.
        modelItem.setValue("creator", line.getCreatedBy().getFullName());

        Element viewElement = this.getViewElement();
        if (viewElement != null) {
            buildItems(modelItem, viewElement, line);
        }
        return modelItem;
    }

    /**
     * Reads the XMLView's element by reflection, trying the field viewElement first and
     * screenElement second; a failure while reading it is rethrown as an SDKException.
     */
    private Element getViewElement() {
        if (!(getView() instanceof XMLView)) {
            return null;
        }
        try {
            Field viewElementField = ReflectUtils.findField(XMLView.class, "viewElement", true, true);
            if (viewElementField == null) {
                viewElementField = ReflectUtils.findField(XMLView.class, "screenElement", true, true);
            }
            final Element viewElement = (Element) viewElementField.get(getView());
            return viewElement;
        } catch (Exception e) {
            throw new SDKException(e);
        }
    }

    /**
     * When we delete an object from the list:
     * <ul>
     * <li>we remove from fields list</li>
     * <li>we update the content of the field.</li>
     * </ul>
     */
    protected void delete(List<?> itemsToRemove) {
        // Items leave the shared selection first, then the field receives the reduced collection,
        // and only then do the base class and refresh update the list.
        for (Object o : itemsToRemove) {
            selectedItems.remove(o);
        }
        getAbstractField().setValue(selectedItems);
        super.delete(itemsToRemove);
        refresh();
    }

    /**
     * Initializes the behaviour of the "Add" button.<br />
     * The selector opened is based on the one shipped with the SDK.
     */
    protected void initAddButton() {
        // Without a browse button no selector is created, and items can then only be shown and
        // removed.
        CtlButton browseItemButton = (CtlButton) getView().getButton("browse");
        if (browseItemButton != null) {
            itemSelectorField = new SelectorInputComponent();
            itemSelectorField.addParameter("screen", "treatment");
            itemSelectorField.addParameter("method", "select");
            itemSelectorField.addParameter("multiple", "true");
            itemSelectorField.addParameter("allowcreate", "false");
            itemSelectorField.addParameter("ordered", "true");
            // Uses the URI set before init; if none was set, the selector receives a null view
            // parameter.
            itemSelectorField.addParameter("view", getViewProtocolUri());

            // The selector is bound to the browse button, so clicking it opens the selection
            // screen configured above.
            itemSelectorField.delegate(browseItemButton);
            itemSelectorField.addChangeListener(new ChangeListener() {
                public void onChange(ChangeEvent changeEvent) {
                    // Current and newly chosen instances are merged in a HashSet, so an instance
                    // picked twice appears once: with A and B selected and B and C chosen, the
                    // result holds A, B and C, in no fixed order.
                    Set<IWorkflowInstance> workflowInstancesSet = new HashSet<IWorkflowInstance>();

                    Collection<IWorkflowInstance> selectedItems = getSelectedItems();
                    if (selectedItems != null && selectedItems.size() > 0) {
                        workflowInstancesSet.addAll(selectedItems);
                    }
                    @SuppressWarnings("unchecked")
                    Collection<IWorkflowInstance> newWorkflowInstances = (Collection<IWorkflowInstance>) itemSelectorField.getValue();
                    if (newWorkflowInstances != null && newWorkflowInstances.size() > 0) {
                        workflowInstancesSet.addAll(newWorkflowInstances);
                    }
                    // The merged set replaces the selection and is written to the field before the
                    // refresh, so the list and the field hold the same collection.
                    setSelectedItems(workflowInstancesSet);
                    getAbstractField().setValue(workflowInstancesSet);
                    refresh();
                }
            });
        }
    }

    /**
     * Gets the AbstractField.
     * 
     * @return AbstractField
     */
    public AbstractField getAbstractField() {
        return abstractField;
    }

    /**
     * Sets the AbstractField.
     * 
     * @param abstractField
     */
    public void setAbstractField(AbstractField abstractField) {
        this.abstractField = abstractField;
    }

    // -----------------
    // Private methods
    // -----------------

    /**
     * Constructs the columns.
     */
    static void buildColumns(ICollectionViewModel viewModel, Node customNode) {
        List<Element> columnElements = XMLUtils.selectChildNodes(customNode, "custom-column");
        for (Element columnElement : columnElements) {

            // A column whose name is already in the model is skipped, so an existing column keeps
            // its definition.
            if (viewModel.getColumnByName(columnElement.getAttribute("name")) == null) {
                final int columnType = convertType(columnElement.getAttribute("type"));
                final int columnZone = convertZone(columnElement.getAttribute("zone"));

                // The label attribute goes through CtlLocalizedText before it is used as the
                // column title.
                final ViewModelColumn modelColumn = new ViewModelColumn(columnElement.getAttribute("name"), new CtlLocalizedText(columnElement
                        .getAttribute("label")).getText(), columnType);

                modelColumn.setZone(columnZone);
                viewModel.addColumn(modelColumn);
            }
        }
    }

    /**
     * Converts the column type.
     */
    static int convertType(String type) {
        // Matching ignores case: timestamp gives 2 and float gives 5, while an empty or unknown
        // type falls back to 0, the same as STRING.
        if (StringUtils.isEmpty(type)) {
            return 0;
        }
        if ("STRING".equalsIgnoreCase(type)) {
            return 0;
        } else if ("INTEGER".equalsIgnoreCase(type)) {
            return 1;
        } else if ("TIMESTAMP".equalsIgnoreCase(type)) {
            return 2;
        } else if ("LIST".equalsIgnoreCase(type)) {
            return 3;
        } else if ("TITLED_IMAGE".equalsIgnoreCase(type)) {
            return 4;
        } else if ("FLOAT".equalsIgnoreCase(type)) {
            return 5;
        } else {
            return 0;
        }
    }

    /**
     * Converts the column zone.
     */
    static int convertZone(String zone) {
        // Delegates to XMLView so that zone names mean the same here as in XML views.
        return XMLView.getZone(zone);
    }

    /**
     * Construction of the line of which we use reflexivity to retrieve the data to display.
     */
    @SuppressWarnings("unchecked")
    static void buildItems(ViewModelItem viewModelItem, Node customNode, Object object) {
        // The row object is cast to IResource, and the property paths below are read from it.
        IResource resource = (IResource) object;
        List<Element> columnElements = XMLUtils.selectChildNodes(customNode, "custom-column");
        for (Element columnElement : columnElements) {
            Object value;
            final String columnName = columnElement.getAttribute("name");
            String formula = columnElement.getAttribute("formula");
            // Without a formula, the column name is tried as a property and, if that gives null,
            // under values: a column named priority is read as priority, then as values.priority.
            // A given formula is read once, with no fallback.
            if (StringUtils.isEmpty(formula)) {
                formula = columnName;
                value = Introspector.getProperty(resource, formula, new Object[0]);
                if (value == null && resource != null) {
                    formula = "values." + columnName;
                    value = Introspector.getProperty(resource, formula, new Object[0]);
                }
            } else {
                value = Introspector.getProperty(resource, formula, new Object[0]);
            }
            viewModelItem.setValue(columnElement.getAttribute("name"), value);
        }
    }
}

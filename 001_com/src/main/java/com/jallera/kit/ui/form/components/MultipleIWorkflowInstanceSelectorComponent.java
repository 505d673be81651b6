/*
 * Shows the workflow instances held in a form field as an embedded list view and keeps that list
 * and the field value in step. init builds an XMLView from the application's iworkflowinstances
 * select screen, merged with the component's custom parameters, and takes its
 * MultipleIWorkflowInstanceViewProvider, which holds the selected instances. updateControl pushes
 * the field value into the provider and refreshes the list, while updateValue copies the
 * provider's selection back into the field. viewName and workflowContainer are read during init,
 * so they must be set before it runs, and viewProvider stays null until then.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.composites.CtlView;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlDiv;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This component allows to display a view of {@link IWorkflowInstance} object types.
 * 
 */
public class MultipleIWorkflowInstanceSelectorComponent extends BaseFieldComponent {

    private static final Logger LOG = Logger.getLogger(MultipleIWorkflowInstanceSelectorComponent.class);

    // --------------
    // Attributes
    // --------------

    protected CtlView selectedItemView;

    /**
     * Set by initializeView from the view's provider; isEmpty and updateValue read it without a
     * null check, so they expect init to have run first.
     */
    protected MultipleIWorkflowInstanceViewProvider viewProvider;

    /**
     * Name of the view looked up in workflowContainer during initializeView; its protocol URI
     * becomes the view parameter of the selector opened by the browse button.
     */
    protected String viewName;

    /**
     * Cast to IWorkflowContainer in initializeView, so any other IProtocolSupport implementation
     * fails there with a ClassCastException.
     */
    protected IProtocolSupport workflowContainer;

    // -------------------
    // methods
    // -------------------

    /**
     * Initializes the component.
     * 
     * @param field
     *            component's field to initialize
     * @param element
     *            {@link Element}
     */
    public void init(final IAbstractField field, final Element element) {
        super.init(field, element);
        // The view and its provider must exist before safeUpdateControl, because updateControl
        // does nothing while viewProvider is null.
        initializeView();
        aggregate.safeUpdateControl();
    }

    /**
     * Hook called during the initialization of the component.
     */
    protected void initAdditionalParameters() {
        // Implementation specific
    }

    /**
     * Checks if the list of selected elements is empty.
     * 
     * @return <code>true</code> if the field is empty
     * @see IInputSupport#isEmpty();
     */
    public boolean isEmpty() {
        return viewProvider.getSelectedItems().isEmpty();
    }

    /**
     * Not implemented in this version.
     * 
     * @return <code>null</null>
     * @see BaseFieldComponent#getValidationObject()
     */
    public Object getValidationObject() {
        return null;
    }

    /**
     * Updates the field.
     * 
     * @see IInputSupport#updateValue();
     */
    public void updateValue() {
        Collection<IWorkflowInstance> arrItems = viewProvider.getSelectedItems();
        // Any non-null selection is stored as it is; a null one is replaced by an empty list, so
        // this method never stores null in the field.
        if (arrItems != null && arrItems.size() >= 0) {
            getField().setValue(arrItems);
        } else {
            getField().setValue(new ArrayList<IWorkflowInstance>());
        }
    }

    /**
     * Updates the component.
     * 
     * @see IInputSupport#updateControl();
     */
    public void updateControl() {
        if (viewProvider != null) {
            // The field may hold CoreDocument objects or workflow instances; toWorkflowInstances
            // turns either into instances and anything else into an empty list.
            Collection<IWorkflowInstance> arrItems = toWorkflowInstances(getField().getValue());
            if (arrItems == null) {
                arrItems = new ArrayList<IWorkflowInstance>();
            }
            viewProvider.setSelectedItems(arrItems);
            // The view is refreshed so that it reads the new selection from the provider.
            viewProvider.getView().refreshItems();
        }
    }

    /**
     * Renders the component.
     * 
     * @see BaseFieldComponent#render()
     * @throws RenderException
     */
    public IWritable render() throws RenderException {
        // A hidden component renders nothing at all, not even the wrapper div.
        if (isHidden()) {
            return null;
        }

        if (getNavigator().getCurrentNavigation() != null) {
            // Site containers get the site stylesheet and every other container family the portal
            // one; no stylesheet is added when there is no current navigation.
            if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
                ((CtlAbstractNavigation) getNavigator().getCurrentNavigation()).addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-site.css");
            } else {
                ((CtlAbstractNavigation) getNavigator().getCurrentNavigation()).addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-portal.css");
            }
        }
        CtlDiv div = new CtlDiv();

        // The CSS class depends on editability, so read-only lists get their own style.
        if (isEditable()) {
            div.addAttribute("class", "cui-item-selector");
        } else {
            div.addAttribute("class", "cui-item-selector-readOnly");
        }
        div.addContent(selectedItemView);
        return div;
    }

    /**
     * Initialize the custom view.
     */
    protected void initializeView() {

        final Document newDoc = DomHelper.newDocument();

        // The screen definition is copied into a fresh document, so the edits below change this
        // component's copy rather than the element the application returns.
        final Element viewElement = (Element) DomHelper.copy(getNavigator().getRootNavigator().getApplication().getScreenElement("iworkflowinstances",
                "select"), newDoc);

        if (!isEditable()) {
            // In read-only mode, the delete image is removed.
            final Element imageElement = XMLUtils.selectChildElement(viewElement, new String[] { "image" });
            // Only an image child named delete is removed, so any other image stays even in
            // read-only mode.
            if (imageElement != null && "delete".equals(imageElement.getAttribute("name"))) {
                viewElement.removeChild(imageElement);
            }
        }

        final Element selectedItemsElement = XMLUtils.selectChildElement(this.getAdditionalParametersNodesElement(), new String[] { "custom" });
        // Attributes and children of the custom parameter element are copied onto the view
        // element; this is how any custom-column definitions reach the provider's buildColumns and
        // buildItems.
        DomHelper.copyAttributes(selectedItemsElement, viewElement, newDoc);
        DomHelper.copyChildren(selectedItemsElement, viewElement, newDoc);

        // Convert field value into collection
        Collection<IWorkflowInstance> arrItems = toWorkflowInstances(getField().getValue());

        IWorkflowModule workflowModule = Modules.getWorkflowModule();
        String viewProtocolUri = null;
        try {
            // The view is looked up with the sysadmin context; a WorkflowModuleException is
            // rethrown as an SDKException, and a missing view makes Validate throw an
            // IllegalArgumentException.
            IView view = workflowModule.getView(workflowModule.getSysadminContext(), (IWorkflowContainer) workflowContainer, viewName);
            Validate.notNull(view, "The 'view' object should not be null!");
            viewProtocolUri = view.getProtocolURI();
        } catch (WorkflowModuleException e) {
            throw new SDKException(e);
        }

        selectedItemView = new XMLView(viewElement, getNavigator().getCurrentNavigation());
        selectedItemView.setEmbedded(true);
        viewProvider = (MultipleIWorkflowInstanceViewProvider) selectedItemView.getProvider();
        // The URI must be set before init, because init calls initAddButton, which passes it to
        // the item selector as its view parameter.
        viewProvider.setViewProtocolUri(viewProtocolUri);

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("users", this.getParameter("users"));
        viewProvider.setParameters(parameters);

        // init builds the custom columns and the browse button first; the selection and the field
        // are set only afterwards, and getColumns and getItems are then called with everything in
        // place.
        viewProvider.init();
        viewProvider.setSelectedItems(arrItems);
        viewProvider.setAbstractField((AbstractField) getAbstractField());
        viewProvider.getColumns();
        viewProvider.getItems();

        if (!isEditable()) {
            // In read-only mode the browse button is removed from the view so that no items can be
            // added.
            selectedItemView.removeButton("browse");
        }
    }

    /**
     * Converts an object to a collection of IWorkflowInstance.
     * 
     * @param objects
     *            from which to get objects
     * @return {@link IWorkflowInstance} {@link Collection}
     */
    public static Collection<IWorkflowInstance> toWorkflowInstances(final Object objects) {
        Collection<IWorkflowInstance> arrItems = new ArrayList<IWorkflowInstance>();
        if (objects instanceof Collection) {
            Collection collection = (Collection) objects;
            // Only the first element's type is checked: a collection starting with a CoreDocument
            // is mapped through getWorkflowInstance, one starting with a workflow instance is
            // returned itself rather than copied, and an empty collection or any other value gives
            // an empty list.
            if (collection.size() > 0 && collection.iterator().next() instanceof CoreDocument) {
                arrItems = new ArrayList<IWorkflowInstance>();
                for (CoreDocument document : (Collection<CoreDocument>) collection) {
                    arrItems.add(document.getWorkflowInstance());
                }
            } else if (collection.size() > 0 && collection.iterator().next() instanceof IWorkflowInstance) {
                arrItems = collection;
            }
        }
        return arrItems;
    }

    // -------------------
    // Getters / Setters
    // -------------------

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public IProtocolSupport getWorkflowContainer() {
        return workflowContainer;
    }

    public void setWorkflowContainer(IProtocolSupport workflowContainer) {
        this.workflowContainer = workflowContainer;
    }
}

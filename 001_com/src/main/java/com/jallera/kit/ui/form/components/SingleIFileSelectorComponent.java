/*
 * Shows a form field holding at most one library file as an embedded list view with browse and
 * delete actions. init builds the view from a copied screen definition, wires a
 * SingleIFileViewProvider to it, and then syncs the view from the field. updateControl pushes the
 * field's file into the provider as a list of zero or one and refreshes; updateValue copies the
 * first selected file back into the field. render wraps the view in a div styled for editable or
 * read-only use and registers the stylesheet for the current container. selectedItemView and
 * viewProvider are both created in initializeView and used by the other methods.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SingleIFileSelectorComponent extends BaseFieldComponent {

	private static final Logger LOG = Logger.getLogger (SingleIFileSelectorComponent.class);

	/**
	 * Embedded list view built in initializeView; render places it inside the wrapping div.
	 */
	protected CtlView selectedItemView;
    
	/**
	 * Provider of selectedItemView. It holds the selection that updateValue, updateControl and
	 * isEmpty read.
	 */
	protected SingleIFileViewProvider viewProvider;

    /**
     * Initialize function for Component.
     */
    public void init(IAbstractField field, Element node )
    {
        super.init(field,node);
        
        // The view must exist before the update, because updateControl does nothing while
        // viewProvider is null.
        initializeView();
        
        aggregate.safeUpdateControl();
    }
    
	protected void initParameters()
    {
        super.initParameters();
    }

    protected void initAdditionalParameters()
    {
    }

    public boolean isEmpty()
    {
        // Relies on initializeView having run first; before that viewProvider is null.
        Collection<IFile> arrDocs = viewProvider.getSelectedFiles();
        return arrDocs.isEmpty();
    }

    public Object getValidationObject()
    {
        return null;
    }

    public void updateValue()
    {
        Collection<IFile> arrFiles = viewProvider.getSelectedFiles();
        // Only the first file is kept, and a null or empty selection clears the field.
        if (arrFiles != null && arrFiles.size() > 0)
        {
            getField().setValue(arrFiles.iterator().next());
        }
        else
        {
            getField().setValue(null);
        }
    }

    public void updateControl()
    {
        if (viewProvider != null)
        {
            IFile file = (IFile) getField().getValue();
            // A null field value gives an empty list, so the view shows no rows.
            Collection<IFile> arrFiles = new ArrayList<IFile>();
            if (file != null)
                arrFiles.add(file);
            viewProvider.setSelectedFiles(arrFiles);
            viewProvider.getView().refreshItems();
        }
    }

    public IWritable render() throws RenderException
    {
        // Hidden fields render nothing and register no stylesheet.
        if (isHidden())
        {
            return null;
        }

        // Add the stylesheet matching the container (site or portal)
        if(getNavigator().getCurrentNavigation() != null)
        {
            if(getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE)
            {
                ((CtlAbstractNavigation)getNavigator().getCurrentNavigation()).addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-site.css");
            }
            else
            {
                ((CtlAbstractNavigation)getNavigator().getCurrentNavigation()).addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-portal.css");
            }
        }
        
        CtlDiv div = new CtlDiv();
        if (isEditable())
        {
            div.addAttribute("class", "cui-item-selector");
        }
        else
        {
            div.addAttribute("class", "cui-item-selector-readOnly");
        }
        div.addContent(selectedItemView);
        return div;
    }

    protected void initializeView()
    {
        // The screen definition is copied into a new document, so the removals and additions below
        // change only this copy.
        Document ownerDocument = DomHelper.newDocument();
        Element screenElement =
                getNavigator().getRootNavigator().getApplication().getScreenElement("ifile", "select");
        Element viewElement = (Element) DomHelper.copy(screenElement, ownerDocument);

        // Remove delete image if component is not editable
        if (!isEditable())
        {
            Element imageElement = XMLUtils.selectChildElement(viewElement, "image");

            // Only the child returned by selectChildElement is checked, and it is removed only
            // when its name attribute is "delete".
            if (imageElement != null && "delete".equals(imageElement.getAttribute("name")))
            {
                viewElement.removeChild(imageElement);
            }
        }

        // Copy additional params nodes
        Element nodesElement = XMLUtils.selectChildElement(getAdditionalParametersNodesElement(), "custom");
        // Attributes and children of the "custom" node in the additional parameters are merged
        // onto the view element before the view is built, so per-field settings reach the
        // provider.
        DomHelper.copyAttributes(nodesElement, viewElement, ownerDocument);
        DomHelper.copyChildren(nodesElement, viewElement, ownerDocument);

        IFile file = (IFile) getField().getValue();
        Collection<IFile> arrFiles = new ArrayList<IFile>();
        if (file != null)
            arrFiles.add(file);
        
        // Create view
        selectedItemView = new XMLView(viewElement, getNavigator().getCurrentNavigation());
        selectedItemView.setEmbedded(true);

        // The screen definition must declare a SingleIFileViewProvider; any other provider type
        // fails this cast.
        viewProvider = (SingleIFileViewProvider)selectedItemView.getProvider();
        // init runs first because it wires the browse button to the file selector before the
        // selection and field are set.
        viewProvider.init();
        viewProvider.setSelectedFiles(arrFiles);
        viewProvider.setAbstractField((AbstractField) getAbstractField());

        // Initialize rendering
        viewProvider.getColumns();
        // Fetching columns and then items prepares the view before its first render.
        viewProvider.getItems();

        // Remove file browse button if component is not editable
        if (!isEditable())
        {
            // This runs after the provider's init, so a read-only field shows no browse action.
            selectedItemView.removeButton("browse");
        }
    }
}

/*
 * View provider behind the selector component's embedded view: it holds the selected workflow
 * instances (zero or one) and turns each one into a row. init builds columns from the view's XML
 * definition and wires the view's "browse" button to a single-selection selector. Choosing an item
 * replaces the selection and sets the linked AbstractField; delete clears both. fetchLine fills
 * the fixed columns and passes the XML definition to
 * MultipleIWorkflowInstanceViewProvider.buildItems for the rest. The XML definition is read by
 * reflection from XMLView. setViewProtocolUri must run before init, and setAbstractField before
 * any browse or delete.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ICollectionViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.jallera.kit.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Provider for the single item selection component.
 */
public class SingleIWorkflowInstanceViewProvider extends BaseViewProvider implements ICollectionViewProvider<IWorkflowInstance>
{
  private static final Logger LOG = Logger.getLogger(SingleIWorkflowInstanceViewProvider.class);
  
  /**
   * Created only when the view has a "browse" button; otherwise it stays null.
   */
  protected SelectorInputComponent itemSelectorField;

  /**
   * List of all the items selected
   */
  private Collection<IWorkflowInstance> selectedItems = new ArrayList<IWorkflowInstance>();

  /**
   * Set by the owning component after init. The browse listener and delete write to it, so it must
   * be set before either can fire.
   */
  private AbstractField abstractField;

  /**
   * Protocol uri of the view the item selector offers items from.
   */
  protected String viewProtocolUri;

  /**
   * @return the viewProtocolUri
   */
  public String getViewProtocolUri()
  {
    return viewProtocolUri;
  }

  /**
   * @param viewProtocolUri
   *          the viewProtocolUri to set
   */
  public void setViewProtocolUri(String viewProtocolUri)
  {
    this.viewProtocolUri = viewProtocolUri;
  }

  /**
   * Ctr
   * 
   * @param context
   * @param view
   */
  public SingleIWorkflowInstanceViewProvider(INavigateContext context, CtlAbstractView view)
  {
    // Columns and the browse selector are not built here but in init, after the view protocol URI
    // has been supplied.
    super(context, view);
  }

  /**
   * super.init runs first so that getModel and getView are available for building columns and
   * finding the button.
   */
  @Override
  public void init() 
  {
    super.init();
    
    Element viewElement = getViewElement();
    if (viewElement != null)
    {
      // Columns come from the view's XML definition; a view that is not an XMLView gets none from
      // here.
      MultipleIWorkflowInstanceViewProvider.buildColumns((ICollectionViewModel) getModel(), (Element) viewElement);
    }
    
    initAddButton();
  }
  
  public Collection<IWorkflowInstance> getSelectedItems()
  {
    return selectedItems;
  }

  public void setSelectedItems(Collection<IWorkflowInstance> selectedItems)
  {
    this.selectedItems = selectedItems;
  }

  /**
   * The rows shown are exactly the current selection, so the view lists zero or one items.
   */
  public Collection<IWorkflowInstance> getObjects()
  {
    return selectedItems;
  }

  /**
   * Builds one row: plain name and modification date, a link label, the creator's full name, and
   * then any extra values defined in the XML view.
   */
  @Override
  public ViewModelItem fetchLine(IWorkflowInstance line)
  {
    ViewModelItem modelItem = new ViewModelItem();

    modelItem.setValue("name", line.getName());
    modelItem.setValue("modificationDate", line.getModifiedDate());
    
    // A freshly generated id per call keeps the link ids unique across rows and refreshes.
    CtlHyperLink link = new CtlHyperLink(Navigator.getNavigator().generateId() + "Link", line.getName());
    link.setTarget("_blank");
    
    // An instance without an id gets a link with text but no URL; otherwise the URL is the request
    // base URL followed by the instance URI.
    if (line.getId() != null)
    {
      String baseURL = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl();
      String url = baseURL + line.getURI();
      link.setUrl(url);
    }
    
    modelItem.setValue("label", link);
    modelItem.setValue("creator", line.getCreatedBy().getFullName());

    Element viewElement = getViewElement();
    if (viewElement != null)
    {
      MultipleIWorkflowInstanceViewProvider.buildItems(modelItem, (Element) viewElement, line);
    }
    
    return modelItem;
  }

  /**
   * Reads the XML definition of the view through reflection, as XMLView does not expose it.
   */
  private Element getViewElement()
  {
    // Returns null for views that are not XMLView instances; callers then skip the XML-driven
    // columns and values.
    if (!((Object) getView() instanceof XMLView))
    {
      return null;
    }

    Element viewElement = null;
    try
    {
      // Tries the "viewElement" field first and falls back to "screenElement". Any failure in the
      // lookup or access is rethrown as SDKException.
      Field viewElementField = ReflectUtils.findField(XMLView.class, "viewElement", true, true);
      if (viewElementField == null)
      {
        viewElementField = ReflectUtils.findField(XMLView.class, "screenElement", true, true);
      }
      viewElement = (Element) viewElementField.get(getView());
    }
    catch (Exception e)
    {
      throw new SDKException(e);
    }
    return viewElement;
  }

  /**
   * The whole selection is cleared whatever itemsToRemove holds, because the provider never holds
   * more than one item.
   */
  @Override
  protected void delete(List<?> itemsToRemove)
  {
    selectedItems = new ArrayList<IWorkflowInstance>();

    // Update abstract field value
    getAbstractField().setValue(null);

    super.delete(itemsToRemove);
    
    // Refreshes after the field is cleared, so the view shows no row.
    refresh();
  }

  /**
   * Wires the view's "browse" button, if present, to a selector that picks one instance from the
   * configured view.
   */
  protected void initAddButton()
  {
    CtlButton browseItemButton = (CtlButton) (Object) getView().getButton("browse");
    if (browseItemButton != null)
    {
      itemSelectorField = new SelectorInputComponent();

      // "multiple" is false, so the selector returns a single instance, matching the one-item
      // selection kept here.
      itemSelectorField.addParameter("screen", "treatment");
      itemSelectorField.addParameter("method", "select");
      itemSelectorField.addParameter("multiple", "false");
      itemSelectorField.addParameter("allowcreate", "false");
      itemSelectorField.addParameter("ordered", "true");
      // The view URI is read here during init, which is why it must be set before init is called.
      itemSelectorField.addParameter("view", getViewProtocolUri());

      itemSelectorField.delegate(browseItemButton);

      itemSelectorField.addChangeListener(new ChangeListener()
        {
          @Override
          public void onChange(ChangeEvent changeEvent)
          {
            // A null choice yields an empty selection and a null field value; otherwise both hold
            // the chosen instance.
            IWorkflowInstance item = (IWorkflowInstance) itemSelectorField.getValue();

            Collection<IWorkflowInstance> arrFiles = new ArrayList<IWorkflowInstance>();
            
            if (item != null)
            {
              arrFiles.add(item);
            }

            setSelectedItems(arrFiles);

            // Update abstract field value
            getAbstractField().setValue(item);

            // The refresh comes after the selection and the field value are updated, so the view
            // redraws from the new list.
            refresh();
          }
        });
    }
  }

  /**
   * @return the abstractField
   */
  public AbstractField getAbstractField()
  {
    return abstractField;
  }

  /**
   * @param abstractField
   *          the abstractField to set
   */
  public void setAbstractField(AbstractField abstractField)
  {
    this.abstractField = abstractField;
  }
}

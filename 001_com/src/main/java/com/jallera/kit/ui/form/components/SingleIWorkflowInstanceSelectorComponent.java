/*
 * Form field component that holds at most one workflow instance and shows it through an embedded
 * view built from an XML screen definition. During init, initializeView copies the
 * "iworkflowinstance"/"select" screen element and merges the field's "custom" additional
 * parameters into it. It then resolves the protocol URI of the view named viewName in
 * workflowContainer and builds an XMLView, whose provider must be a
 * SingleIWorkflowInstanceViewProvider. The component and that provider share the selection:
 * updateControl pushes the field value into the provider as a list of zero or one items, and
 * updateValue takes the first selected item back into the field. viewName and workflowContainer
 * are read during init, so they must already hold values when init runs.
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

import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * UI field component to select an {@link IWorkflowInstance} item.
 */
public class SingleIWorkflowInstanceSelectorComponent extends BaseFieldComponent
{
  private static final Logger LOG = Logger.getLogger(SingleIWorkflowInstanceSelectorComponent.class);

  /**
   * Sub views available in the component.
   */
  protected CtlView selectedItemView;
  
  /**
   * Providers of the sub views
   */
  protected SingleIWorkflowInstanceViewProvider viewProvider;

  /**
   * Root view name
   */
  protected String viewName;

  /**
   * Workflow container to manage
   */
  protected IProtocolSupport workflowContainer;

  /**
   * super.init runs first so that getField, getAbstractField and isEditable are usable in
   * initializeView. The aggregate update comes last because updateControl does nothing until
   * initializeView has assigned viewProvider.
   */
  @Override
  public void init(IAbstractField abstractField, Element element)
  {
    super.init(abstractField, element);
    initializeView();
    aggregate.safeUpdateControl();
  }

  protected void initAdditionalParameters()
  {
    // NOOP
  }

  /**
   * Reads the provider's list rather than the field value, so it reflects the latest browse or
   * delete done in the provider, even before updateValue copies it back.
   */
  public boolean isEmpty()
  {
    return viewProvider.getSelectedItems().isEmpty();
  }

  public Object getValidationObject()
  {
    return null;
  }

  /**
   * Only the first item is kept, since the field holds a single instance; a null or empty list
   * stores null.
   */
  public void updateValue()
  {
    final Collection<IWorkflowInstance> arrItems = viewProvider.getSelectedItems();
    if (arrItems != null && arrItems.size() > 0)
    {
      getField().setValue(arrItems.iterator().next());
    }
    else
    {
      getField().setValue(null);
    }
  }

  /**
   * The field value becomes a list of zero or one items. For example, a null value gives an empty
   * list, and the refreshed view then shows no row.
   */
  public void updateControl()
  {
    if (viewProvider != null)
    {
      final IWorkflowInstance item = (IWorkflowInstance) getField().getValue();

      Collection<IWorkflowInstance> arrItems = new ArrayList<IWorkflowInstance>();
      
      if (item != null)
      {
        arrItems.add(item);
      }

      viewProvider.setSelectedItems(arrItems);
      viewProvider.getView().refreshItems();
    }
  }

  /**
   * Returns null when hidden, so nothing is written for this field.
   */
  public IWritable render() throws RenderException
  {
    if (isHidden())
    {
      return null;
    }

    // The stylesheet depends on the root navigator's container family: EASYSITE gets the site
    // sheet and every other family gets the portal sheet. The current navigation is cast to
    // CtlAbstractNavigation, so it must be of that type.
    if (getNavigator().getCurrentNavigation() != null)
    {
      if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE)
      {
        ((CtlAbstractNavigation) getNavigator().getCurrentNavigation())
            .addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-site.css");
      }
      else
      {
        ((CtlAbstractNavigation) getNavigator().getCurrentNavigation())
            .addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-portal.css");
      }
    }

    // The CSS class chosen below is the only rendering difference between editable and read-only
    // mode; the embedded view is added in both cases.
    final CtlDiv div = new CtlDiv();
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

  /**
   * The order of steps matters: the view element is prepared, the container view is resolved, the
   * XMLView is built, and its provider gets the URI before init, which reads it to set up the
   * browse selector.
   */
  protected void initializeView()
  {
    final Document newDoc = DomHelper.newDocument();

    // Works on a copy in a new document, so the removal and merging below act on that copy and not
    // on the application's screen element.
    final Element viewElement = (Element) DomHelper.copy(getNavigator().getRootNavigator().getApplication().getScreenElement("iworkflowinstance"
      ,
      "select"), newDoc);

    // In read-only mode only the first "image" child is checked, and it is removed only when its
    // name attribute is "delete".
    if (!isEditable())
    {
      // remove the delete button
      final Element imageElement = XMLUtils.selectChildElement(viewElement, new String[]
      { "image"
      });
      if (imageElement != null && "delete".equals(imageElement.getAttribute("name")))
      {
        viewElement.removeChild(imageElement);
      }
    }

    // base "additional-parameters" node
    final Element selectedItemsElement = XMLUtils.selectChildElement(getAdditionalParametersNodesElement(), new String[]
      { "custom"
    });
    // Attributes and children of the field's "custom" node are copied onto the view element. This
    // lets per-field settings extend the shared screen definition.
    DomHelper.copyAttributes(selectedItemsElement, viewElement, newDoc);
    DomHelper.copyChildren(selectedItemsElement, viewElement, newDoc);

    final IWorkflowInstance item = (IWorkflowInstance) getField().getValue();

    Collection<IWorkflowInstance> arrItems = new ArrayList<IWorkflowInstance>();
    
    if (item != null)
    {
      arrItems.add(item);
    }

    String viewProtocolUri = null;
    IWorkflowModule workflowModule = Modules.getWorkflowModule();
    try
    {
      // The lookup uses the sysadmin context rather than the current user's. workflowContainer is
      // cast to IWorkflowContainer, so it must be one.
      IView view = workflowModule.getView(workflowModule.getSysadminContext(), (IWorkflowContainer) workflowContainer, viewName);

      // An unknown viewName makes getView give null, which Validate turns into an
      // IllegalArgumentException here.
      Validate.notNull(view, "The 'view' object should not be null!");

      viewProtocolUri = view.getProtocolURI();
    }
    catch (WorkflowModuleException e)
    {
      // The checked module exception is rethrown as the unchecked SDKException, so init needs no
      // throws clause.
      throw new SDKException(e);
    }

    selectedItemView = new XMLView(viewElement, getNavigator().getCurrentNavigation());
    selectedItemView.setEmbedded(true);

    // The cast requires the screen definition to declare this provider type for the view.
    viewProvider = (SingleIWorkflowInstanceViewProvider) selectedItemView.getProvider();
    viewProvider.setViewProtocolUri(viewProtocolUri);

    viewProvider.init();
    
    // Set after provider init, so the initial selection matches the field value read above.
    viewProvider.setSelectedItems(arrItems);

    viewProvider.setAbstractField((AbstractField) getAbstractField());

    viewProvider.getColumns();
    viewProvider.getItems();

    // The browse button is removed only after provider init has already attached the selector to
    // it.
    if (!isEditable())
    {
      selectedItemView.removeButton("browse");
    }
  }

  public String getViewName()
  {
    return viewName;
  }

  public void setViewName(String viewName)
  {
    this.viewName = viewName;
  }

  public IProtocolSupport getWorkflowContainer()
  {
    return workflowContainer;
  }

  public void setWorkflowContainer(IProtocolSupport workflowContainer)
  {
    this.workflowContainer = workflowContainer;
  }
}

/*
 * A form field component holding at most one IResource, shown through an embedded XML view whose
 * provider is a SingleDatabaseBrowserViewProvider. init builds that view from the application's
 * "iresource"/"select" screen element merged with the component's "custom" parameters, and seeds
 * the provider's selection from the field value. The provider's selection is the state both sync
 * methods share: updateValue copies its first item into the field, and updateControl pushes the
 * field value back as a zero- or one-item selection. render wraps the view in a div whose CSS
 * class reflects editability.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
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

public class SingleDatabaseBrowserComponent extends BaseFieldComponent {

  private static final Logger       LOG          = Logger.getLogger(SingleDatabaseBrowserComponent.class);

  /**
   * Built in initializeView and added to the div on each render.
   */
  protected CtlView                 selectedItemView;
  /**
   * Taken from selectedItemView; null until initializeView has run.
   */
  protected SingleDatabaseBrowserViewProvider viewProvider;

  public SingleDatabaseBrowserComponent() {
    super();
  }

  @Override
  public void init(IAbstractField field, Element element) {
    super.init(field, element);
    // The view must exist before safeUpdateControl, since updateControl syncs through
    // viewProvider.
    initializeView();
    aggregate.safeUpdateControl();
  }

  @Override
  public void updateValue() {
    // Only the first selected item is kept; a null or empty selection sets the field to null.
    Collection<IResource> arrItems = viewProvider.getSelectedItems();
    if (arrItems != null && !arrItems.isEmpty()) {
      getField().setValue(arrItems.iterator().next());
    }
    else {
      getField().setValue(null);
    }
  }

  @Override
  public void updateControl() {
    // Skips syncing while the view has not been built yet.
    if (viewProvider != null) {
      IResource item = (IResource) getField().getValue();
      Collection<IResource> arrItems = new ArrayList<IResource>();
      if (item != null) {
        arrItems.add(item);
      }
      viewProvider.setSelectedItems(arrItems);
    }
  }

  @Override
  protected void initAdditionalParameters() {
  }

  @Override
  public boolean isEmpty() {
    // Emptiness is judged by the provider's selection, not by the field value.
    return viewProvider.getSelectedItems().isEmpty();
  }

  @Override
  public Object getValidationObject() {
    return null;
  }

  @Override
  public IWritable render() throws RenderException {
    if (isHidden()) {
      return null;
    }

    if (getNavigator().getCurrentNavigation() != null) {
      // The stylesheet depends on the container family: EASYSITE gets the site stylesheet, and any
      // other family gets the portal one.
      if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
        ((CtlAbstractNavigation) getNavigator().getCurrentNavigation()).addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-site.css");
      }
      else {
        ((CtlAbstractNavigation) getNavigator().getCurrentNavigation()).addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-portal.css");
      }
    }

    CtlDiv div = new CtlDiv();
    if (isEditable()) {
      div.addAttribute("class", "cui-item-selector");
    }
    else {
      div.addAttribute("class", "cui-item-selector-readOnly");
    }
    div.addContent(selectedItemView);
    return div;
  }

  /**
   * Initialize the view (including SelectorInputComponent), and set the default selectedItems 
   */
  protected void initializeView() {
    Document newDoc = DomHelper.newDocument();

    Element viewElement = (Element) DomHelper.copy(this.getNavigator().getRootNavigator().getApplication().getScreenElement("iresource", "select"), newDoc);

    // When read-only, the image child picked by XMLUtils is removed only if its name attribute is
    // "delete".
    if (!isEditable()) {
      Element imageElement = XMLUtils.selectChildElement(viewElement, new String[] { "image" });
      if (imageElement != null && "delete".equals(imageElement.getAttribute("name"))) {
        viewElement.removeChild(imageElement);
      }
    }

    // The attributes and children of the component's "custom" parameter are merged onto the view
    // element, so each field can configure its own view.
    Element selectedItemsElement = XMLUtils.selectChildElement(this.getAdditionalParametersNodesElement(), new String[] { "custom" });
    DomHelper.copyAttributes(selectedItemsElement, viewElement, newDoc);
    DomHelper.copyChildren(selectedItemsElement, viewElement, newDoc);
    IResource item = (IResource) getField().getValue();
    Collection<IResource> arrItems = new ArrayList<IResource>();
    if (item != null) {
      arrItems.add(item);
    }

    Modules.releaseModule(Modules.getWorkflowModule());
    selectedItemView = new XMLView(viewElement, this.getNavigator().getCurrentNavigation());
    selectedItemView.setEmbedded(true);
    // The cast relies on the view definition naming this provider class.
    viewProvider = (SingleDatabaseBrowserViewProvider) selectedItemView.getProvider();
    // init builds the columns and the browse selector before the selection is set.
    viewProvider.init();
    viewProvider.setSelectedItems(arrItems);

    // The provider needs the field so that its delete action and selector listener can write the
    // value back.
    viewProvider.setAbstractField((AbstractField) getAbstractField());

    viewProvider.getColumns();
    viewProvider.getItems();
    
    if (!isEditable()) {
      // The browse button is dropped from read-only views so no new item can be picked.
      selectedItemView.removeButton("browse");
    }
    
  }

}

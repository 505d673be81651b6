/*
 * A view provider for the single resource browser: its selection of zero or one IResource is also
 * the set of rows the view shows, each turned into a ViewModelItem. init builds columns from the
 * XMLView's element, read by reflection through MultipleDatabaseBrowserViewProvider helpers, and
 * wires the view's "browse" button to a single-select SelectorInputComponent. A pick from that
 * selector or a delete updates both selectedItems and the linked AbstractField, then refreshes the
 * view. setAbstractField must have been called before either path runs.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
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

public class SingleDatabaseBrowserViewProvider extends BaseViewProvider implements ICollectionViewProvider<IResource> {

  private static final Logger    LOG               = Logger.getLogger(SingleDatabaseBrowserViewProvider.class);

  protected SelectorInputComponent itemSelectorField;
  /**
   * This collection is both the selection and the view's rows. setSelectedItems swaps the
   * reference instead of filling it.
   */
  private Collection<IResource>     selectedItems   = new ArrayList<IResource>();
  private AbstractField            abstractField;

  public SingleDatabaseBrowserViewProvider(INavigateContext iNavigateContext, CtlAbstractView ctlAbstractView) {
    super(iNavigateContext, ctlAbstractView);
  }

  @Override
  public void init() {
    super.init();

    Element viewElement = this.getViewElement();
    if (viewElement != null) {
      // Columns are built only when the view is an XMLView whose element can be read.
      MultipleDatabaseBrowserViewProvider.buildColumns((ICollectionViewModel) this.getModel(), viewElement);
    }

    initAddButton();
  }

  public Collection<IResource> getSelectedItems() {
    return selectedItems;
  }

  public void setSelectedItems(Collection<IResource> selectedItems) {
    this.selectedItems = selectedItems;
  }

  @Override
  public Collection<IResource> getObjects() {
    return selectedItems;
  }

  @Override
  public ViewModelItem fetchLine(IResource line) {
    ViewModelItem modelItem = new ViewModelItem();
    // Name and modification date are always set. The label link is added only when a non-empty uri
    // exists, and the creator only when createdBy is non-null.
    modelItem.setValue("name", line.getName());
    modelItem.setValue("modificationDate", line.getModifiedDate());

    // The uri value is cast to String, so a non-string value would throw here.
    if (StringUtils.isNotEmpty((String) line.getValue("uri"))) {
      CtlHyperLink link = new CtlHyperLink(Navigator.getNavigator().generateId() + "Link", line.getName());
      link.setTarget("_blank");
      String baseURL = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl();
      // The link target is the request base URL followed directly by the uri, with no separator
      // added. It opens in a new window.
      String url = baseURL + line.getValue("uri");
      link.setUrl(url);
      modelItem.setValue("label", link);
    }

    if (line.getCreatedBy() != null) {
      modelItem.setValue("creator", line.getCreatedBy().getFullName());
    }
    
    Element viewElement = this.getViewElement();
    if (viewElement != null) {
      // Extra columns defined in the view element are filled from the resource.
      MultipleDatabaseBrowserViewProvider.buildItems(modelItem, viewElement, line);
    }
    
    return modelItem;
  }

  private Element getViewElement() {
    // Non-XML views have no element to read, so callers get null.
    if (!((Object) this.getView() instanceof XMLView)) return null;
    try {
      // The private field is looked up as "viewElement" first, then "screenElement". If neither
      // exists, the resulting exception is also wrapped in SDKException.
      Field viewElementField = ReflectUtils.findField(XMLView.class, "viewElement", true, true);
      if (viewElementField == null) viewElementField = ReflectUtils.findField(XMLView.class, "screenElement", true, true);
      Element viewElement = (Element) viewElementField.get(this.getView());
      return viewElement;
    }
    catch (Exception e) {
      throw new SDKException(e);
    }
  }
  
  @Override
  protected void delete(List<?> itemsToRemove) {
    // At most one item is held, so delete clears the whole selection and the field whatever
    // itemsToRemove contains, then refreshes the view.
    selectedItems = new ArrayList<IResource>();
    getAbstractField().setValue(null);
    super.delete(itemsToRemove);
    refresh();
  }

  protected void initAddButton() {
    CtlButton browseItemButton = (CtlButton) (Object) getView().getButton("browse");
    // No selector is created when the view defines no browse button.
    if (browseItemButton != null) {
      itemSelectorField = new SelectorInputComponent();

      itemSelectorField.addParameter("screen", "sql");
      itemSelectorField.addParameter("method", "select");
      // "multiple" false limits the selector to one picked resource.
      itemSelectorField.addParameter("multiple", "false");
      itemSelectorField.delegate(browseItemButton);
      itemSelectorField.addChangeListener(new ChangeListener() {

        @Override
        public void onChange(ChangeEvent changeEvent) {
          // A null pick gives an empty selection and a null field value.
          IResource item = (IResource) itemSelectorField.getValue();

          Collection<IResource> arrFiles = new ArrayList<IResource>();
          if (item != null) {
            arrFiles.add(item);
          }
          setSelectedItems(arrFiles);
          // abstractField must already be set by the owning component.
          getAbstractField().setValue(item);
          refresh();
        }
      });

    }
  }

  public AbstractField getAbstractField() {
    return abstractField;
  }

  public void setAbstractField(AbstractField abstractField) {
    this.abstractField = abstractField;
  }

}

/*
 * Holds the selected resources of a collection field and shows them as the rows of an XML view.
 * init adds extra columns from the view definition's "custom-column" elements and hooks a
 * multi-select selector to the view's "browse" button. fetchLine turns each resource into a row
 * with fixed columns and custom values. The definition element is read from XMLView by reflection.
 * Deleting rows or picking items with the selector writes the selection back into abstractField
 * and refreshes the view, so setAbstractField must be called before either can happen.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.core.utils.Introspector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.tools.ConverterService;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides a view for showing selected items of a collection field. <br>
 * It provides a button in the view for selecting new values.<br>
 */

public class MultipleDatabaseBrowserViewProvider extends BaseViewProvider implements ICollectionViewProvider<IResource> {

	private static final Logger LOG = Logger.getLogger(MultipleDatabaseBrowserViewProvider.class);

	protected SelectorInputComponent itemSelectorField;

	private Collection<IResource> selectedItems;

	private AbstractField abstractField;

	/**
	 * @param processContext
	 * @param view
	 */
	public MultipleDatabaseBrowserViewProvider(INavigateContext processContext, CtlAbstractView view) {
		super(processContext, view);
		// The selection starts as an empty list, so getSelectedItems is non-null until a caller
		// replaces it.
		this.selectedItems = new ArrayList<IResource>();
	}

	/** {@inheritDoc} */

	@Override
	public void init() {
		// Custom columns are added after the base init, and only when the view is an XMLView.
		super.init();
		Element viewElement = getViewElement();
		if (viewElement != null) {
			buildColumns((ICollectionViewModel) getModel(), viewElement);
		}
		initAddButton();
	}

	/** {@inheritDoc} */

	public Collection<IResource> getSelectedItems() {
		return selectedItems;
	}

	/** {@inheritDoc} */

	public void setSelectedItems(Collection<IResource> items) {
		// Stores the given collection itself; it later becomes the value written to the field.
		this.selectedItems = items;
	}

	/** {@inheritDoc} */

	public Collection<IResource> getObjects() {
		// The view's rows come from the current selection.
		return selectedItems;
	}

	/** {@inheritDoc} */

	@Override
	public ViewModelItem fetchLine(IResource line) {
		// The row key is the resource itself. The name, modificationDate and creator columns are
		// filled, plus a label link when the resource has a non-empty "uri" value. The link's URL
		// is the request base URL followed by that value. Custom columns filled afterwards by
		// buildItems can overwrite these names.
		ViewModelItem modelItem = new ViewModelItem();
		modelItem.setKey(line);
		modelItem.setValue("name", line.getName());
		modelItem.setValue("modificationDate", line.getModifiedDate());
		if (StringUtils.isNotEmpty((String) line.getValue("uri"))) {
			CtlHyperLink link = new CtlHyperLink(Navigator.getNavigator().generateId() + "Link", line.getName());
			link.setTarget("_blank");
			String baseURL = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl();
			String url = baseURL + line.getValue("uri");
			link.setUrl(url);
			modelItem.setValue("label", link);
		}
		if (line.getCreatedBy() != null) {
			modelItem.setValue("creator", line.getCreatedBy().getFullName());
		}
		Element viewElement = getViewElement();
		if (viewElement != null) {
			buildItems(modelItem, viewElement, line);
		}
		return modelItem;
	}

	/**
	 * Returns null when the view is not an XMLView. Otherwise it reads the XMLView field
	 * "viewElement", falling back to "screenElement", by reflection, and wraps any failure in an
	 * SDKException.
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
			Element viewElement = (Element) viewElementField.get(getView());
			return viewElement;
		} catch (Exception e) {
			throw new SDKException(e);
		}
	}

	/** {@inheritDoc} */

	protected void delete(List items) {
		// Removes each item from the selection by equals, then writes the selection to the field
		// before the base delete and the refresh.
		for (Object o : items) {
			selectedItems.remove(o);
		}
		getAbstractField().setValue(selectedItems);
		super.delete(items);
		refresh();
	}

	/**
	 * hook method<br>
	 */
	protected void initAddButton() {
		// With no "browse" button in the view, no selector is made and itemSelectorField stays
		// null.
		CtlButton browseItemButton = (CtlButton) getView().getButton("browse");
		if (browseItemButton != null) {
			itemSelectorField = new SelectorInputComponent();
			itemSelectorField.addParameter("screen", "sql");
			itemSelectorField.addParameter("method", "select");
			itemSelectorField.addParameter("multiple", "true");
			// The selector opens from the browse button, in multiple-selection mode on the "sql"
			// screen with the "select" method.
			itemSelectorField.delegate(browseItemButton);
			itemSelectorField.addChangeListener(new ChangeListener() {
				public void onChange(ChangeEvent changeEvent) {
					// Merges the current and newly picked resources into a HashSet, so duplicates
					// collapse by equals and hashCode and order is lost. For example, current A
					// and B plus picked B and C give A, B and C.
					Set<IResource> workflowInstancesSet = new HashSet<IResource>();
					Collection<IResource> selectedItems = MultipleDatabaseBrowserViewProvider.this.getSelectedItems();
					if ((selectedItems != null) && (selectedItems.size() > 0)) {
						workflowInstancesSet.addAll(selectedItems);
					}

					Collection<IResource> newWorkflowInstances = (Collection<IResource>) itemSelectorField.getValue();
					if ((newWorkflowInstances != null) && (newWorkflowInstances.size() > 0)) {
						workflowInstancesSet.addAll(newWorkflowInstances);
					}

					// The same set becomes both the provider's selection and the field value.
					MultipleDatabaseBrowserViewProvider.this.setSelectedItems(workflowInstancesSet);
					getAbstractField().setValue(workflowInstancesSet);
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

	/**
	 * Adds one column for each "custom-column" element unless a column of that name already
	 * exists. The label goes through CtlLocalizedText, and the type and zone come from the
	 * converters below.
	 */
	static void buildColumns(ICollectionViewModel viewModel, Node customNode) {
		List<Element> columnElements = XMLUtils.selectChildNodes(customNode, "custom-column");
		for (Element columnElement : columnElements) {
			if (viewModel.getColumnByName(columnElement.getAttribute("name")) == null) {
				int columnType = convertType(columnElement.getAttribute("type"));
				int columnZone = convertZone(columnElement.getAttribute("zone"));
				ViewModelColumn modelColumn = new ViewModelColumn(columnElement.getAttribute("name"),
						new CtlLocalizedText(columnElement.getAttribute("label")).getText(), columnType);
				modelColumn.setZone(columnZone);
				viewModel.addColumn(modelColumn);
			}
		}
	}

	/**
	 * Maps type names case-insensitively to column type codes; for example "timestamp" gives 2. An
	 * empty or unknown name gives 0, the same as STRING.
	 */
	static int convertType(String type) {
		if (StringUtils.isEmpty(type)) {
			return 0;
		}
		if ("STRING".equalsIgnoreCase(type)) {
			return 0;
		}
		if ("INTEGER".equalsIgnoreCase(type)) {
			return 1;
		}
		if ("TIMESTAMP".equalsIgnoreCase(type)) {
			return 2;
		}
		if ("LIST".equalsIgnoreCase(type)) {
			return 3;
		}
		if ("TITLED_IMAGE".equalsIgnoreCase(type)) {
			return 4;
		}
		if ("FLOAT".equalsIgnoreCase(type)) {
			return 5;
		}
		return 0;
	}

	static int convertZone(String zone) {
		return XMLView.getZone(zone);
	}

	/**
	 * Fills each custom column of a row. Without a formula the value is tried as the property
	 * named like the column, then as "values." plus the name, then through resource.getValue. With
	 * a formula only that property path is read. For example, column "amount" tries amount, then
	 * values.amount, then getValue("amount").
	 */
	static void buildItems(ViewModelItem viewModelItem, Node customNode, Object object) {
		IResource resource = (IResource) object;
		List<Element> columnElements = XMLUtils.selectChildNodes(customNode, "custom-column");
		for (Element columnElement : columnElements) {
			boolean hasLink = DomHelper.getAttribute_boolean(columnElement, "hasLink");
			String columnName = columnElement.getAttribute("name");
			String formula = columnElement.getAttribute("formula");
			Object value;

			if (StringUtils.isEmpty(formula)) {
				formula = columnName;
				value = Introspector.getProperty(resource, formula);

				if (value == null) {
					if (resource != null) {
						formula = "values." + columnName;
						value = Introspector.getProperty(resource, formula);
						if (value == null) {
							formula = columnName;
							value = resource.getValue(formula);
						}
					}
				}

			} else {
				value = Introspector.getProperty(resource, formula);
			}

			// A linked value is shown as text converted with the user's format, and its URL is the
			// base URL followed by the resource's "uri" value.
			if (hasLink) {
				CtlHyperLink link = new CtlHyperLink(Navigator.getNavigator().generateId() + "Link",
						ConverterService.convert(value, Navigator.getNavigator().getRootNavigator().getUserFormat()));
				link.setTarget("_blank");
				String baseURL = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl();
				String url = baseURL + resource.getValue("uri");
				link.setUrl(url);
				viewModelItem.setValue(columnName, link);
			} else {
				viewModelItem.setValue(columnName, value);
			}
		}
	}
}

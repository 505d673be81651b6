/* Stand-in for the host platform, which is not available here: a view screen described by an XML element (its attributes and its column elements), filled by a provider. */
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.CtlView;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.ui.framework.widgets.CtlParagraphView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import standin.Store;

public class XMLView extends CtlView {

	private final Element viewElement;

	public XMLView(Element element) {
		super(null);
		this.viewElement = element;
	}

	/**
	 * The view a screen's definition describes, shown in that navigation: its buttons (button
	 * elements: name, label) and columns (column elements), then its provider, the class its
	 * provider attribute names, created on the element's attributes as the navigation's parameters.
	 */
	public XMLView(Element element, com.galtefen.vdp.ui.framework.foundation.Navigator navigation) {
		super(null);
		this.viewElement = element;
		for (Element button : com.galtefen.vdoc.sdk.utils.XMLUtils.selectChildNodes(element, "button")) {
			getButtonsContainer().add(new com.galtefen.vdp.ui.framework.widgets.CtlButton(button.getAttribute("name"),
					new com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText(button.getAttribute("label"))));
		}
		for (Element column : com.galtefen.vdoc.sdk.utils.XMLUtils.selectChildNodes(element, "column")) {
			if (getColumn(null, column) != null) {
				getColumns().add(getColumn(null, column));
			}
		}
		com.galtefen.vdp.ui.framework.foundation.NavigateContext context = new com.galtefen.vdp.ui.framework.foundation.NavigateContext();
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			context.setParameter(element.getAttributes().item(i).getNodeName(), element.getAttributes().item(i).getNodeValue());
		}
		try {
			Class.forName(element.getAttribute("provider")).getConstructor(com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext.class, CtlAbstractView.class)
					.newInstance(context, this);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create the view provider " + element.getAttribute("provider"), e);
		}
	}

	/** The element that describes the view. */
	public Element getElement() {
		return viewElement;
	}

	/** Fills the rows again: a view of a catalog is evaluated again, another provider gives its rows again. */
	@Override
	public void refreshItems() {
		if (getProvider() instanceof com.galtefen.vdp.ui.core.providers.views.XMLViewProvider) {
			super.refreshItems();
		}
		else {
			((AbstractViewProvider) getProvider()).getItems();
		}
	}

	/** The view as a page shows it: its buttons, then its listing. */
	@Override
	public List<String> list() {
		List<String> lines = new ArrayList<>();
		getButtonsContainer().list(lines, "");
		list(lines, "");
		return lines;
	}

	/** The view as the launcher prints it: its columns, then each row (its key, then its cells), or the message of no row. */
	@Override
	public void list(List<String> lines, String indent) {
		List<String> names = new ArrayList<>();
		for (ViewModelColumn column : getColumns()) {
			names.add(column.getName());
		}
		CtlListView listView = getListView();
		lines.add(indent + "view" + (listView instanceof CtlParagraphView && ((CtlParagraphView) listView).getNbColumns() > 1 ? " (" + ((CtlParagraphView) listView).getNbColumns() + " to a line)" : "")
				+ (getProvider() instanceof AbstractViewProvider && ((AbstractViewProvider) getProvider()).isSelectable() ? " (selectable)" : "")
				+ ", columns: " + String.join(" | ", names));
		for (CtlListView.Item item : listView.getItems()) {
			ViewModelItem row = item.getViewModelItem();
			List<String> cells = new ArrayList<>();
			for (String name : names.isEmpty() ? new ArrayList<>(row.getValues().keySet()) : names) {
				Object value = row.getValue(name);
				cells.add((names.isEmpty() ? name + "=" : "") + (value instanceof Component ? ((Component) value).describe() : Store.describe(value)));
			}
			lines.add(indent + "  " + (item.isSelected() ? "[x] " : "") + (row.getKey() == null ? "" : Store.describe(row.getKey()) + ": ") + String.join(" | ", cells) + row.getMarks()
					+ (row.getLinkUrl() == null ? "" : " -> " + row.getLinkUrl()));
		}
		if (listView.getItems().isEmpty() && getNoElementMessage() != null) {
			lines.add(indent + "  " + getNoElementMessage().describe());
		}
	}

	/** The zones of a row where a column may show, by their names in a view's definition. */
	private static final List<String> ZONES = List.of("", "reference", "title", "description", "date", "status", "image");

	/** The zone of that name (0 when none or unknown). */
	public static int getZone(String name) {
		int zone = name == null ? 0 : ZONES.indexOf(name.toLowerCase());
		return Math.max(zone, 0);
	}

	/** The column a column element of a view describes (name, label or labelid, zone), or null without a name. */
	public static ViewModelColumn getColumn(Object provider, Element element) {
		String name = element.getAttribute("name");
		if (name.isEmpty()) {
			return null;
		}
		String label = !element.getAttribute("label").isEmpty() ? element.getAttribute("label")
				: !element.getAttribute("labelid").isEmpty() ? new com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText(element.getAttribute("labelid")).getText() : name;
		ViewModelColumn column = new ViewModelColumn(name, label, -1);
		column.setZone(getZone(element.getAttribute("zone")));
		return column;
	}
}

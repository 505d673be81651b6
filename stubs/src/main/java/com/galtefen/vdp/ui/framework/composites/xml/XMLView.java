/* Stand-in for the host platform, which is not available here: a view screen described by an XML element (its attributes and its column elements), filled by a provider. */
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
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

public class XMLView extends CtlAbstractView {

	private final Element element;

	public XMLView(Element element) {
		super(null);
		this.element = element;
	}

	/** The element that describes the view. */
	public Element getElement() {
		return element;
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

/* Stand-in for the host platform, which is not available here: the list of a view screen: its rows and the ones the user selected. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CtlListView extends Widget {

	private final List<Item> items = new ArrayList<>();

	public List<Item> getItems() {
		return items;
	}

	public List<Item> getSelectedItems() {
		return items.stream().filter(Item::isSelected).collect(Collectors.toList());
	}

	/** A row of the list. */
	public static class Item {

		private final IResource resource;
		private final ViewModelItem viewModelItem;
		private Object param;
		private boolean selected;

		public Item(IResource resource, ViewModelItem viewModelItem) {
			this.resource = resource;
			this.viewModelItem = viewModelItem;
		}

		public IResource getResource() {
			return resource;
		}

		public ViewModelItem getViewModelItem() {
			return viewModelItem;
		}

		public Object getParam() {
			return param;
		}

		public void setParam(Object param) {
			this.param = param;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/** A column of the list: the field it shows. */
	public static class Column {

		private final String name;
		private final boolean systemColumn;

		public Column(String name, boolean systemColumn) {
			this.name = name;
			this.systemColumn = systemColumn;
		}

		public String getName() {
			return name;
		}

		/** A column of the list itself (selection, actions), not of a field. */
		public boolean isSystemColumn() {
			return systemColumn;
		}
	}

	private final List<Column> columns = new ArrayList<>();

	/** The columns the list shows. */
	public List<Column> getColumns() {
		return columns;
	}
}

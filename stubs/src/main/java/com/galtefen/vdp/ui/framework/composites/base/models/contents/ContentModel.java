/* Stand-in for the host platform, which is not available here: the model of a content screen: its columns and the one item it shows. */
package com.galtefen.vdp.ui.framework.composites.base.models.contents;

import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

import java.util.ArrayList;
import java.util.List;

public class ContentModel {

	private final List<ViewModelColumn> columns = new ArrayList<>();
	private ViewModelItem item;

	public List<ViewModelColumn> getColumns() {
		return columns;
	}

	public void addColumn(ViewModelColumn column) {
		columns.add(column);
	}

	public ViewModelItem getItem() {
		return item;
	}

	public void setItem(ViewModelItem item) {
		this.item = item;
	}
}

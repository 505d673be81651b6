/* Stand-in for the host platform, which is not available here: the model of the view of a table field: its columns and its rows. */
package com.galtefen.vdp.ui.framework.composites.base.models.views;

import java.util.List;

public class InputTableViewModel extends AbstractCollectionViewModel {

	private final List<ViewModelItem> items;

	public InputTableViewModel(List<ViewModelColumn> columns, List<ViewModelItem> items) {
		super(columns);
		this.items = items;
	}

	public List<ViewModelItem> getItems() {
		return items;
	}
}

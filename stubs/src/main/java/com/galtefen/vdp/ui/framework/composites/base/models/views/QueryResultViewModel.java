/* Stand-in for the host platform, which is not available here: the model of a view screen filled from a query result: its columns. */
package com.galtefen.vdp.ui.framework.composites.base.models.views;

import java.util.List;

public class QueryResultViewModel<T> extends AbstractCollectionViewModel implements ICollectionViewModel {

	/** A model over the screen's columns. */
	public QueryResultViewModel(List<ViewModelColumn> columns) {
		super(columns);
	}

	public ViewModelColumn getColumnByName(String name) {
		return getColumns().stream().filter(column -> column.getName().equals(name)).findFirst().orElse(null);
	}
}

/* Stand-in for the host platform, which is not available here: the model of a view screen: its columns. */
package com.galtefen.vdp.ui.framework.composites.base.models.views;

import java.util.List;

public class AbstractCollectionViewModel {

	private final List<ViewModelColumn> columns;

	/** The model of the screen's columns (the list the screen shows). */
	public AbstractCollectionViewModel(List<ViewModelColumn> columns) {
		this.columns = columns;
	}

	public List<ViewModelColumn> getColumns() {
		return columns;
	}

	public void addColumn(ViewModelColumn column) {
		columns.add(column);
	}

	/** What an export of the screen takes. */
	public enum ExportType {
		NONE, CURRENT_PAGE, ALL_PAGES
	}

	/** The export under way: none (the stand-in's screens export nothing). */
	public ExportType getExportType() {
		return ExportType.NONE;
	}
}

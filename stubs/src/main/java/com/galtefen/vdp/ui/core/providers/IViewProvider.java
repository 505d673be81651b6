/* Stand-in for the host platform, which is not available here: what fills a view screen: its columns and its rows. */
package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

import java.util.List;

public interface IViewProvider {

	/** Prepares the provider before its first rows. */
	void init();

	/** The columns of the screen. */
	List<ViewModelColumn> getColumns();

	/** The rows of the screen, built again. */
	List<ViewModelItem> getItems();

	void setSelectable(boolean selectable);

	/** The model of the screen: its columns, and the export under way. */
	default com.galtefen.vdp.ui.framework.composites.base.models.views.AbstractCollectionViewModel getModel() {
		return new com.galtefen.vdp.ui.framework.composites.base.models.views.AbstractCollectionViewModel(getColumns());
	}
}

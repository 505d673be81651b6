/* Stand-in for the host platform, which is not available here: the model of a view screen whose rows are a collection: its columns. */
package com.galtefen.vdp.ui.framework.composites.base.models.views;

public interface ICollectionViewModel {

	ViewModelColumn getColumnByName(String name);

	void addColumn(ViewModelColumn column);
}

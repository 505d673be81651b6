/* Stand-in for the host platform, which is not available here: a view provider that builds its rows itself. */
package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

import java.util.List;

public interface ICollectionModelViewProvider {

	List<ViewModelItem> getModelItems();
}

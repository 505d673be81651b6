/* Stand-in for the host platform, which is not available here: a view provider whose rows are a collection of objects, one row built per object. */
package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

import java.util.Collection;

public interface ICollectionViewProvider<T> {

	Collection<T> getObjects();

	ViewModelItem fetchLine(T object);
}

/* Stand-in for the host platform, which is not available here: base of the directory's selectors (users, groups, organizations): a selectable list read from a query result, opened by a field's selector (the navigation's CURRENT_FIELD). */
package com.galtefen.directory.ui.providers;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.IQueryResultViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractBrowsableViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.QueryResultViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

public abstract class DirectorySelectorProvider<T extends BaseDomain> extends AbstractBrowsableViewProvider implements IQueryResultViewProvider<T> {

	protected DirectorySelectorProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
		this.isSelectable = true;
	}

	/** The navigation's parameters (those of the selector). */
	public INavigateContext getContext() {
		return context;
	}

	@Override
	public QueryResultViewModel<T> getModel() {
		return new QueryResultViewModel<>(view.getColumns());
	}

	/** A row: the element's name and label. */
	@Override
	public ViewModelItem fetchLine(T item) {
		ViewModelItem line = new ViewModelItem(item);
		line.setValue("name", item.getName());
		line.setValue("label", item.getLabel());
		return line;
	}
}

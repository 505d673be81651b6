/* Stand-in for the host platform, which is not available here: a view provider whose rows come from a query result, one row built per object, with hooks around the fetch. */
package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

public interface IQueryResultViewProvider<T> {

	QueryResult<T> getQueryResult();

	ViewModelItem fetchLine(T object);

	/** Before the rows are fetched. */
	default void beforeFetch() {
	}

	/** After the rows are fetched. */
	default void afterFetch() {
	}
}

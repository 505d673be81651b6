/* Stand-in for the host platform, which is not available here: conditions joined by AND (group operator 1) or OR (2). */
package com.galtefen.commons.filters;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup implements Filter {

	private final int groupOperator;
	private final List<Filter> filters = new ArrayList<>();

	public FilterGroup(int groupOperator) {
		this.groupOperator = groupOperator;
	}

	public int getGroupOperator() {
		return groupOperator;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	/** True when the group holds no condition. */
	public boolean isEmpty() {
		return filters.isEmpty();
	}
}

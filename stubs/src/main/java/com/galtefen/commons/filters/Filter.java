/* Stand-in for the host platform, which is not available here: a condition of a query. */
package com.galtefen.commons.filters;

public interface Filter {
}

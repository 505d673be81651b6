/* Stand-in for the host platform, which is not available here: finds directory elements by an SQL query on the host tables. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface ISearchController {

	<T> Collection<T> findElements(Class<?> elementClass, String query, Object[] parameters);
}

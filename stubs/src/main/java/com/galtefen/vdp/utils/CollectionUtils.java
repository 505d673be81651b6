/* Stand-in for the host platform, which is not available here: the platform's collection helpers. */
package com.galtefen.vdp.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	/** The elements in their first order, each once. */
	public static <T> List<T> distinctList(List<T> list) {
		return new ArrayList<>(new LinkedHashSet<>(list));
	}

	/** The same elements, typed; a null collection stays null, an element of another type fails. */
	public static <T> Collection<T> cast(Object collection, Class<T> type) {
		if (collection == null) {
			return null;
		}
		List<T> typed = new ArrayList<>();
		for (Object element : (Collection<?>) collection) {
			typed.add(type.cast(element));
		}
		return typed;
	}
}

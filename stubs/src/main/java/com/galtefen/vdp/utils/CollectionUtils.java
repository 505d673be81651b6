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

	/** The same elements, typed, in a new list; a null collection gives null. */
	public static <T> List<T> castToList(Object collection, Class<T> type) {
		Collection<T> typed = cast(collection, type);
		return typed == null ? null : new ArrayList<>(typed);
	}

	/** A new list of the elements given (an array given alone is taken as the elements). */
	@SafeVarargs
	public static <T> List<T> createList(T... elements) {
		return new ArrayList<>(java.util.Arrays.asList(elements));
	}

	/** True when the collection holds the element. */
	public static boolean contains(Collection<?> collection, Object element) {
		return collection != null && collection.contains(element);
	}

	/** The elements of the first list that the second holds, in the first's order. */
	public static <T> List<T> intersection(Collection<T> first, Collection<T> second) {
		List<T> common = new ArrayList<>();
		for (T element : first) {
			if (second.contains(element)) {
				common.add(element);
			}
		}
		return common;
	}

	/** The items of a text separated by ";" (or ","), trimmed; none for an empty text. */
	public static List<String> fromString(String text) {
		List<String> items = new java.util.ArrayList<>();
		if (text != null) {
			for (String item : text.split("[;,]")) {
				if (!item.trim().isEmpty()) {
					items.add(item.trim());
				}
			}
		}
		return items;
	}
}

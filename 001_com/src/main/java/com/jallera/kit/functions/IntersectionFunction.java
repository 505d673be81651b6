/*
 * Computes the elements common to every non-null argument, where a List counts as its elements and
 * any other value as a one-element list. The union of all arguments is narrowed by intersecting
 * with each argument in turn, stopping as soon as nothing is left. For example, [1,2,3], [2,3,4]
 * and 3 give the union [1,2,3,2,3,4,3], then [1,2,3], then [2,3], then [3]. Null or all-null
 * arguments give an empty list.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class IntersectionFunction extends BaseFormulaFunction {

	@SuppressWarnings("unchecked")
	public static List<Object> execute(Object... objects) {

		List<Object> res = new ArrayList<>();

		if (objects == null || objects.length == 0) {
			return res;
		}

		// MISE DANS LE RESULTAT TEMPORAIRE

		for (Object obj : objects) {

			if (obj != null) {

				if (obj instanceof List) {

					List<?> l = (List<?>)obj;

					for (Object curs : l) {

						res.add(curs);
					}
				}
				else {

					res.add(obj);
				}
			}
		}

		// CALCUL DE L'INTERSECTION

		for (Object obj : objects) {

			if (obj != null) {

				if (obj instanceof List) {

					// The argument is the first list, so the order of the result follows that
					// argument.
					res = intersection((List<Object>)obj, res);

					if (res.size() == 0) {
						return res;
					}
				}
				else {

					List<Object> l = new ArrayList<>();
					l.add(obj);

					res = intersection(l, res);

					if (res.size() == 0) {
						return res;
					}
				}
			}
		}

		return CollectionUtils.distinctList(res);
	}

	/**
	 * Keeps the elements of list1 that list2 contains by equals, in list1's order, without
	 * duplicates.
	 */
	public static <T> List<T> intersection(List<T> list1, List<T> list2) {

		List<T> list = new ArrayList<>();

		for (T t : list1) {

			if (list2.contains(t)) {
				list.add(t);
			}
		}

		return CollectionUtils.distinctList(list);
	}

}

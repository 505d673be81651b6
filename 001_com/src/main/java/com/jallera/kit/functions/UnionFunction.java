package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Get the union of the collections or objects.
 */
public class UnionFunction extends BaseFormulaFunction {

	/**
	 * Get the union of the collections or objects, duplicate elements will be removed.
	 * @param values the collections or objects
	 * @return a list of the elements
	 */
	public static List<Object> execute(Object... values) {

		// Null arguments are skipped. No arguments give an empty list.
		List<Object> ret=new ArrayList<Object>();
		
		if(values == null || values.length == 0) {
			return ret;
		}
		
		for(Object obj : values) {
			if(obj == null) continue;
			
			if(obj instanceof Collection<?>) {
				// Each collection is flattened into the result. Elements are not nested.
				List<?> coll = CollectionUtils.distinctList(new ArrayList<Object>((Collection<?>)obj));
				for(Object object : coll) {
					ret.add(object);
				}
			}else {
				ret.add(obj);
			}
		}
		
		// Duplicates across different arguments are removed here, after everything has been added.
		return CollectionUtils.distinctList(ret);
	}

}

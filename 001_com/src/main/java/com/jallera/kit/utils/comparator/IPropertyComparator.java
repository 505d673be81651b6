/*
 * Orders properties alphabetically by name, ignoring case by lowercasing both names first.
 */
package com.jallera.kit.utils.comparator;

import com.galtefen.vdoc.sdk.interfaces.IProperty;

import java.util.Comparator;

public class IPropertyComparator  implements Comparator<IProperty>{

	@Override
	public int compare(IProperty o1, IProperty o2) {
		return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
	}

}

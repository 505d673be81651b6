/* Stand-in for the host platform, which is not available here: one side of a mapping: the entries it offers, and the value of an entry on an object of its kind. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.List;

public interface IMappingProvider<T> {

	/** The entries offered. */
	List<IMappingStructure> getValues();

	/** The value of the entry (its path) on the object. */
	Object getValue(T object, String path);

	void setValue(T object, String path, Object value);
}

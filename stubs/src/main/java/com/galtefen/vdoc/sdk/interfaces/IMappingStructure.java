/* Stand-in for the host platform, which is not available here: an entry a mapping provider offers (a field, a parameter or a type), as the mapping component lists it. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IMappingStructure {

	String getKey();

	String getLabel();

	String getDescription();

	/** The type of its value (String, Number, Decimal, Date, Boolean, ...). */
	String getType();
}

/* Stand-in for the host platform, which is not available here: the option list a property takes its values from, as the SDK hands it. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IList {

	/** The platform's own list object behind it. */
	Object getNativeObject();

	IStorageKey getId();

	/** 800: options kept in the catalog; 802: options read by SQL. */
	int getType();

	String getName();

	String getLabel();
}

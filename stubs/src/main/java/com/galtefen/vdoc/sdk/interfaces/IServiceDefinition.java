/* Stand-in for the host platform, which is not available here: the settings of a service connector, as its editor saved them. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IServiceDefinition {

	/** The setting of that name: a text, a boolean, a number, a list or an element (a property, a library). */
	Object getValue(String name);
}

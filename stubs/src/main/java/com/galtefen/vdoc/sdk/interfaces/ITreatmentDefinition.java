/* Stand-in for the host platform, which is not available here: the settings of a treatment connector, as its editor saved them. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ITreatmentDefinition {

	/** The setting of that name: a text, a boolean, a number, a list or an element (a property, a library). */
	Object getValue(String name);
}

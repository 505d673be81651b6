/* Stand-in for the host platform, which is not available here: a section of a composite screen, such as a page of a wizard. */
package com.galtefen.vdp.ui.framework.composites.base;

public interface ISection {

	String getName();

	/** The line of that name on the section (or on its sub-sections), or null when it has none. */
	default com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry getEntryByName(String name) {
		return null;
	}

	/** The sub-section of that name, or null when it has none. */
	default com.galtefen.vdp.ui.framework.widgets.CtlSubSection getSubSectionByName(String name) {
		return null;
	}

	/** Shows the part as the section's content. */
	default void setContent(com.galtefen.vdp.ui.framework.foundation.Component content) {
		throw new UnsupportedOperationException("The section " + getName() + " shows no content of its own");
	}
}

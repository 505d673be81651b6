/* Stand-in for the host platform, which is not available here: a list of options (key and label) of a catalog. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface IOptionList extends IElement {

	Collection<? extends IOption> getOptions();

	/** An option of the list. */
	interface IOption {

		Object getKey();

		String getLabel();

		/** The text shown for the option: its label. */
		default String getText() {
			return getLabel();
		}
	}
}

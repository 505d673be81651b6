/* Stand-in for the host platform, which is not available here: what fills a form screen: its fields prepared, saved and loaded. */
package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdp.ui.framework.document.AbstractField;

import org.w3c.dom.Element;

public interface IFormProvider {

	/** Prepares the form's fields before it is shown. */
	boolean prepareData();

	boolean save();

	/** Loads the field from its definition; whether the field changed. */
	boolean load(AbstractField value, Element element);
}

/* Stand-in for the host platform, which is not available here: the screen of a document or storage resource: its button containers, fields and body blocks. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;

public interface IResourceController {

	String getName();

	/** 1: the top container of buttons, 2: the ribbon. */
	NamedContainer getButtonContainer(int index);

	/** The button of that name in the container of that index, or null. */
	CtlButton getButton(String name, int index);

	Widget getDefaultWidget(String fieldName);

	/** Makes the input of the field editable or read-only. */
	default void setEditable(String fieldName, boolean editable) {
		Widget widget = getDefaultWidget(fieldName);
		if (widget instanceof com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseComponent) {
			((com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseComponent) widget).setEditable(editable);
		}
	}

	void showBodyBlock(String name, boolean show);

	void alert(String message);

	void delete();

	/** A button of the screen's bar (the stand-in shows the top and bottom buttons in one bar). */
	CtlButton getTopButton(String name);

	CtlButton getBottomButton(String name);
}

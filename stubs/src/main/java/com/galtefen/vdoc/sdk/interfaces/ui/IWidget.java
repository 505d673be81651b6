/* Stand-in for the host platform, which is not available here: a part of a screen that can be shown or hidden. */
package com.galtefen.vdoc.sdk.interfaces.ui;

public interface IWidget {

	boolean isHidden();

	void setHidden(boolean hidden);
}

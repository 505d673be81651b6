/* Stand-in for the host platform, which is not available here: a group screen: the screens it holds (a form, views), one after the other. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.List;

public class CtlAbstractGroup extends Widget {

	private final List<Widget> subElements = new ArrayList<>();

	public CtlAbstractGroup(String name) {
		super(name);
	}

	/** The screens of the group, in order. */
	public List<Widget> getSubElements() {
		return subElements;
	}
}

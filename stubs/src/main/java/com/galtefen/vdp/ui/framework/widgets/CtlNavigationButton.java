/* Stand-in for the host platform, which is not available here: a button that navigates: the screen it opens (class, method, object) and the part of the page it opens in. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.NavigateContext;

public class CtlNavigationButton extends CtlButton {

	private final NavigateContext context = new NavigateContext();
	private int style;

	public CtlNavigationButton(String name, CtlText label) {
		super(name, label);
	}

	/** Where the button navigates. */
	public NavigateContext getContext() {
		return context;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	public void setClassName(String className) {
		context.setClassName(className);
	}

	public void setMethodName(String methodName) {
		context.setMethodName(methodName);
	}

	public void setObjectName(String objectName) {
		context.setObjectName(objectName);
	}

	@Override
	public String describe() {
		return super.describe() + " to " + context.getClassName() + "/" + context.getMethodName() + (context.getPartName() == null ? "" : " in " + context.getPartName());
	}
}

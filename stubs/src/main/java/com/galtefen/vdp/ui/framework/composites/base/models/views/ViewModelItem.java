/* Stand-in for the host platform, which is not available here: a row of a view screen, known by its key. */
package com.galtefen.vdp.ui.framework.composites.base.models.views;

public class ViewModelItem {

	private final Object key;

	public ViewModelItem(Object key) {
		this.key = key;
	}

	public Object getKey() {
		return key;
	}
}

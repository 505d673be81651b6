/* Stand-in for the host platform, which is not available here: the context of a formula computed for a row of a view screen. */
package com.galtefen.vdp.ui.framework.composites.base.models.views;

import com.galtefen.vdp.workflow.classes.FormulaContext;

public class ViewModelItemFormulaContext extends FormulaContext {

	private final ViewModelItem item;

	public ViewModelItemFormulaContext(ViewModelItem item) {
		super(false);
		this.item = item;
	}

	@Override
	public String toString() {
		return "row " + item.getKey();
	}
}

/* Stand-in for the host platform, which is not available here: what a formula reads its names from. */
package com.galtefen.vdp.workflow.classes;

public class FormulaResource {

	private final FormulaContext context;

	public FormulaResource(FormulaContext context) {
		this.context = context;
	}

	public Object getObject(String name) {
		return context.getObject(name);
	}
}

/* Stand-in for the host platform, which is not available here: a sub-form of a workflow. */
package com.galtefen.vdp.form.domain;

public class WorkflowSubForm extends Form {

	public WorkflowSubForm(String name, Object owner, String design) {
		super(name, owner, design);
	}
}

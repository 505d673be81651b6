/* Stand-in for the host platform, which is not available here: the form of a workflow's resource definition. */
package com.galtefen.vdp.form.domain;

public class WorkflowForm extends Form {

	public WorkflowForm(String name, Object owner, String design) {
		super(name, owner, design);
	}
}

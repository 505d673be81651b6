/* Stand-in for the host platform, which is not available here: a mail template form of a workflow. */
package com.galtefen.vdp.form.domain;

public class MailTemplateForm extends Form {

	public MailTemplateForm(String name, Object owner, String design) {
		super(name, owner, design);
	}
}

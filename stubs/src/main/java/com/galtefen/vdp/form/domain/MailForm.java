/* Stand-in for the host platform, which is not available here: the form of a mail sent by a workflow. */
package com.galtefen.vdp.form.domain;

import com.galtefen.vdoc.sdk.interfaces.IMailForm;

public class MailForm extends Form implements IMailForm {

	public MailForm(String name, Object owner, String design) {
		super(name, owner, design);
	}
}

/* Stand-in for the host platform, which is not available here: a form: its design, kept as XML (sections, tables, lines, cells and
 * components, see com.galtefen.vdoc.sdk.ui.designer.impl.DesignForm). */
package com.galtefen.vdp.form.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IForm;

import java.nio.charset.StandardCharsets;

public class Form extends BaseDomain implements IForm {

	private final Object owner;
	private byte[] currentXml;
	private String extensionClass;

	public Form(String name, Object owner, String design) {
		super("form", name);
		this.owner = owner;
		this.currentXml = design.getBytes(StandardCharsets.UTF_8);
	}

	/** The resource definition, task or action the form belongs to. */
	public Object getOwner() {
		return owner;
	}

	@Override
	public byte[] getCurrentXml() {
		return currentXml;
	}

	public void setCurrentXml(byte[] currentXml) {
		this.currentXml = currentXml;
	}

	public String getExtensionClass() {
		return extensionClass;
	}

	public void setExtensionClass(String extensionClass) {
		this.extensionClass = extensionClass;
	}
}

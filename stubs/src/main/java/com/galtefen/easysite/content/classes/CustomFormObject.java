/* Stand-in for the host platform, which is not available here: a form as the site's pages keep it: its design, read once. */
package com.galtefen.easysite.content.classes;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdp.form.domain.Form;

import org.w3c.dom.Element;

public class CustomFormObject {

	private final Element rootBlock;

	public CustomFormObject(Form form) {
		this.rootBlock = DomReader.stdRead(form.getCurrentXml()).getDocumentElement();
	}

	/** The root element of the form's design (its sections, lines and components). */
	public Element getRootBlock() {
		return rootBlock;
	}
}

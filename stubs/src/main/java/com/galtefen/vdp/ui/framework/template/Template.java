/* Stand-in for the host platform, which is not available here: an HTML template of a control: a text whose entries are written $name$. */
package com.galtefen.vdp.ui.framework.template;

public class Template {

	private final String path;
	private final String text;

	public Template(String path, String text) {
		this.path = path;
		this.text = text;
	}

	public String getPath() {
		return path;
	}

	public String getText() {
		return text;
	}
}

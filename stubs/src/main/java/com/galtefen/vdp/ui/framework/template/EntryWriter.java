/* Stand-in for the host platform, which is not available here: the contents of an entry of a template, written one after the other. */
package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

import java.util.ArrayList;
import java.util.List;

public class EntryWriter implements IWritable {

	private final List<Object> contents = new ArrayList<>();

	/** Adds a control, a template or a text. */
	public void add(Object content) {
		contents.add(content);
	}

	@Override
	public String getHtml() {
		StringBuilder html = new StringBuilder();
		contents.forEach(content -> html.append(TemplateWriter.html(content)));
		return html.toString();
	}
}

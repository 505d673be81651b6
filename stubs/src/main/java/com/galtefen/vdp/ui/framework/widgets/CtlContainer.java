/* Stand-in for the host platform, which is not available here: controls and texts shown one after the other. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.List;

public class CtlContainer extends Widget {

	private final List<Object> contents = new ArrayList<>();

	/** Adds a control or a text (HTML). */
	public void add(Object content) {
		contents.add(content);
	}

	public List<Object> getContents() {
		return contents;
	}

	@Override
	public void list(List<String> lines, String indent) {
		if (isHidden()) {
			return;
		}
		for (Object content : contents) {
			if (content instanceof Component) {
				((Component) content).list(lines, indent);
			}
			else {
				lines.add(indent + content);
			}
		}
	}

	/** The contents' HTML, one after the other (a text as it is). */
	@Override
	public String getHtml() {
		StringBuilder html = new StringBuilder();
		for (Object content : contents) {
			html.append(content instanceof com.galtefen.vdoc.sdk.interfaces.ui.IWritable ? ((com.galtefen.vdoc.sdk.interfaces.ui.IWritable) content).getHtml() : String.valueOf(content));
		}
		return html.toString();
	}
}

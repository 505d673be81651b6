/* Stand-in for the host platform, which is not available here: a titled sub-section of a page, around one part. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.List;

public class CtlSubSection extends Widget {

	private String label;
	private String cssClass;
	private Component content;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public Component getContent() {
		return content;
	}

	public void setContent(Component content) {
		this.content = content;
	}

	@Override
	public String describe() {
		return "section" + (cssClass == null ? "" : " ." + cssClass) + " \"" + label + "\"" + (isHidden() ? " (hidden)" : "");
	}

	@Override
	public void list(List<String> lines, String indent) {
		super.list(lines, indent);
		if (content != null) {
			content.list(lines, indent + "  ");
		}
	}
}

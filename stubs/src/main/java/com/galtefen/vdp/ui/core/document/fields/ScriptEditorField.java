/* Stand-in for the host platform, which is not available here: an editor of a script or an XML text on a screen: its type (javascript, xml) and the text it starts with (its label). */
package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public class ScriptEditorField extends Widget {

	private String type;
	private String label;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String describe() {
		return "editor " + getName() + " (" + type + ")" + (label == null || label.isEmpty() ? "" : " \"" + label + "\"") + (isHidden() ? " (hidden)" : "");
	}
}

/* Stand-in for the host platform, which is not available here: a heading of a site page, of a level from 1 to 6. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.texts;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public class HeadingComponent extends Widget {

	private final String text;
	private final int level;

	public HeadingComponent(String text, int level) {
		this.text = text;
		this.level = level;
	}

	public String getText() {
		return text;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public String describe() {
		return "heading " + level + " \"" + text + "\"";
	}
}

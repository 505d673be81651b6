/* Stand-in for the host platform, which is not available here: a named part of the page. */
package com.galtefen.vdp.ui.framework.foundation.parts;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public class Part extends Widget {

	public Part(String name) {
		super(name);
	}
}

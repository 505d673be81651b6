/* Stand-in for the host platform, which is not available here: a page of a wizard: an information line above its content. */
package com.galtefen.vdp.ui.framework.composites;

import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.List;

public class CtlWizardPage extends com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizardPage {

	private Widget information;
	private Component content;

	public CtlWizardPage(String name) {
		super(name);
	}

	public Widget getInformation() {
		return information;
	}

	public void setInformation(Widget information) {
		this.information = information;
	}

	public Component getContent() {
		return content;
	}

	public void setContent(Component content) {
		this.content = content;
	}

	@Override
	public String describe() {
		return "page " + getName();
	}

	@Override
	public void list(List<String> lines, String indent) {
		super.list(lines, indent);
		if (information != null) {
			information.list(lines, indent + "  information: ");
		}
		if (content != null) {
			content.list(lines, indent + "  ");
		}
	}
}

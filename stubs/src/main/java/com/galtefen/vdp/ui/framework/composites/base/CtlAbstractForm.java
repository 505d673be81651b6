/* Stand-in for the host platform, which is not available here: a form screen of a provider: its titled sub-sections and its bar of buttons. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;

import java.util.ArrayList;
import java.util.List;

public class CtlAbstractForm extends CtlAbstractNavigation {

	private final String name;
	private final List<CtlSubSection> subSections = new ArrayList<>();
	private final NamedContainer buttons = new NamedContainer("buttons");

	public CtlAbstractForm(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The sub-section of that name, made when the form lacks it. */
	public CtlSubSection getSubSectionByName(String subSectionName) {
		for (CtlSubSection subSection : subSections) {
			if (subSectionName.equals(subSection.getName())) {
				return subSection;
			}
		}
		CtlSubSection subSection = new CtlSubSection(subSectionName);
		subSection.setLabel(subSectionName);
		subSections.add(subSection);
		return subSection;
	}

	public NamedContainer getButtonsContainer() {
		return buttons;
	}

	/** The form as the launcher prints it: its sub-sections, then its buttons. */
	@Override
	public void list(List<String> lines, String indent) {
		lines.add(indent + "form " + name);
		subSections.forEach(subSection -> subSection.list(lines, indent + "  "));
		buttons.list(lines, indent + "  ");
	}
}

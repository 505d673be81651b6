/* Stand-in for the host platform, which is not available here: a form screen of a provider: its titled sub-sections and its bar of buttons. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;

import java.util.ArrayList;
import java.util.List;

public class CtlAbstractForm extends com.galtefen.vdp.ui.framework.foundation.Widget {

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

	private final List<com.galtefen.vdp.ui.framework.widgets.CtlSection.EntryGroup> entryGroups = new ArrayList<>();

	/** The group of lines of that name, made (with that label) when the form lacks it. */
	public com.galtefen.vdp.ui.framework.widgets.CtlSection.EntryGroup addEntryGroup(String groupName, com.galtefen.vdp.ui.framework.widgets.CtlText label) {
		for (com.galtefen.vdp.ui.framework.widgets.CtlSection.EntryGroup group : entryGroups) {
			if (groupName.equals(group.getName())) {
				return group;
			}
		}
		com.galtefen.vdp.ui.framework.widgets.CtlSection.EntryGroup group = new com.galtefen.vdp.ui.framework.widgets.CtlSection.EntryGroup(groupName);
		entryGroups.add(group);
		return group;
	}

	private Object provider;

	/** The provider that fills the form. */
	public Object getProvider() {
		return provider;
	}

	public void setProvider(Object provider) {
		this.provider = provider;
	}

	private com.galtefen.vdp.ui.framework.widgets.CtlText label;

	public void setLabel(com.galtefen.vdp.ui.framework.widgets.CtlText label) {
		this.label = label;
	}

	private final List<com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry> entries = new ArrayList<>();

	/** Adds a line to the form. */
	public void addEntry(com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry entry) {
		entries.add(entry);
	}

	/** The line of that name, or null. */
	public com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry getEntryByName(String entryName) {
		return entries.stream().filter(entry -> entryName.equals(entry.getName())).findFirst().orElse(null);
	}

	/** The first shown mandatory line whose field of the document has no value (null or empty text), or null. */
	public com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry getMissingMandatory(com.galtefen.vdp.ui.framework.document.AbstractDocument document) {
		for (com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry entry : entries) {
			com.galtefen.vdp.ui.framework.document.AbstractField field = document.getAbstractFieldByName(entry.getName());
			Object value = field == null ? null : field.getValue();
			if (entry.isMandatory() && !entry.isHidden() && (value == null || "".equals(value))) {
				return entry;
			}
		}
		return null;
	}

	public NamedContainer getButtonsContainer() {
		return buttons;
	}

	private String template;

	/** The form is written with the template of that name. */
	public void setTemplate(String template) {
		this.template = template;
	}

	public String getTemplate() {
		return template;
	}

	/** A new button of the form (not yet in its bar) calling the listener when clicked; defaultButton: the one Enter clicks. */
	public com.galtefen.vdp.ui.framework.widgets.CtlButton createButton(String buttonName, com.galtefen.vdp.ui.framework.widgets.CtlText label, boolean defaultButton,
			com.galtefen.vdp.ui.framework.components.listeners.ActionListener listener) {
		com.galtefen.vdp.ui.framework.widgets.CtlButton button = new com.galtefen.vdp.ui.framework.widgets.CtlButton(buttonName, label);
		button.addActionListener(listener);
		return button;
	}

	/** The form as the launcher prints it: its sub-sections, then its buttons. */
	@Override
	public void list(List<String> lines, String indent) {
		lines.add(indent + "form " + name);
		if (label != null) {
			lines.add(indent + "  label " + label.describe());
		}
		entries.forEach(entry -> entry.list(lines, indent + "  "));
		subSections.forEach(subSection -> subSection.list(lines, indent + "  "));
		entryGroups.forEach(group -> group.list(lines, indent + "  "));
		buttons.list(lines, indent + "  ");
	}
}

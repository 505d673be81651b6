/* Stand-in for the host platform, which is not available here: a titled sub-section of a page, around one part. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.List;

public class CtlSubSection extends Widget implements com.galtefen.vdp.ui.framework.composites.base.ISection {

	private String label;
	private String cssClass;
	private Component content;
	private final java.util.List<CtlSection.Entry> entries = new java.util.ArrayList<>();

	public CtlSubSection() {
	}

	/** A sub-section of a sheet's page, known by its name. */
	public CtlSubSection(String name) {
		super(name);
	}

	/** The lines of the sub-section, as the caller takes them (lines, or parts that show or hide). */
	@SuppressWarnings("unchecked")
	public <W extends com.galtefen.vdoc.sdk.interfaces.ui.IWidget> java.util.List<W> getEntries() {
		return (java.util.List<W>) (java.util.List<?>) entries;
	}

	@Override
	public CtlSection.Entry getEntryByName(String name) {
		return entries.stream().filter(entry -> name.equals(entry.getName())).findFirst().orElse(null);
	}

	/** Adds a line: its label and the widget on it. */
	public CtlSection.Entry addEntry(String name, Widget label, Widget widget) {
		CtlSection.Entry entry = new CtlSection.Entry(name, (CtlText) label);
		if (widget != null) {
			entry.getWidgets().add(widget);
		}
		entries.add(entry);
		return entry;
	}

	/** Removes the line. */
	public void removeEntry(CtlSection.Entry entry) {
		entries.remove(entry);
	}

	/** Removes the field of that name from the lines (their widgets of that name). */
	public void removeFieldByName(String name) {
		entries.forEach(entry -> entry.getWidgets().removeIf(widget -> widget instanceof com.galtefen.vdp.ui.framework.foundation.Component && name.equals(((com.galtefen.vdp.ui.framework.foundation.Component) widget).getName())));
	}

	/** Adds the line after another one (at the end when the other is not here). */
	public void addEntryAfter(CtlSection.Entry entry, CtlSection.Entry after) {
		int index = entries.indexOf(after);
		entries.add(index < 0 ? entries.size() : index + 1, entry);
	}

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
		entries.forEach(entry -> entry.list(lines, indent + "  "));
		if (content != null) {
			content.list(lines, indent + "  ");
		}
	}
}

/* Stand-in for the host platform, which is not available here: a page of a sheet: its entries (a label and the widgets of a line), its titled sub-sections, or one part as its content. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.foundation.Component;

import java.util.ArrayList;
import java.util.List;

public class CtlSection extends Component implements ISection {

	/** A line of a page: its name, its label and the widgets it shows. */
	public static class Entry extends Component {

		private CtlText label;
		private final List<Object> widgets = new ArrayList<>();
		private boolean selected;

		public Entry(String name, CtlText label) {
			super(name);
			this.label = label;
		}

		public CtlText getLabel() {
			return label;
		}

		public List<Object> getWidgets() {
			return widgets;
		}

		private boolean displayLabel = true;

		/** Whether the line shows its label. */
		public void setDisplayLabel(boolean displayLabel) {
			this.displayLabel = displayLabel;
		}

		public boolean isDisplayLabel() {
			return displayLabel;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isSelected() {
			return selected;
		}

		private boolean mandatory;

		/** Whether the line must be filled in. */
		public void setMandatory(boolean mandatory) {
			this.mandatory = mandatory;
		}

		public boolean isMandatory() {
			return mandatory;
		}

		@Override
		public void list(List<String> lines, String indent) {
			if (isHidden()) {
				lines.add(indent + getName() + " (hidden)");
				return;
			}
			lines.add(indent + getName() + (label == null ? "" : " " + label.describe()) + ":");
			for (Object widget : widgets) {
				if (widget instanceof Component) {
					((Component) widget).list(lines, indent + "  ");
				}
				else {
					lines.add(indent + "  " + widget);
				}
			}
		}
	}

	/** A named group of lines of a page (a bar of buttons, for example). */
	public static class EntryGroup extends Component {

		private final List<Entry> entries = new ArrayList<>();

		public EntryGroup(String name) {
			super(name);
		}

		public List<Entry> getEntries() {
			return entries;
		}

		/** The line of that name, or null. */
		public Entry getEntryByName(String name) {
			for (Entry entry : entries) {
				if (name.equals(entry.getName())) {
					return entry;
				}
			}
			return null;
		}

		@Override
		public void list(List<String> lines, String indent) {
			lines.add(indent + "group " + getName() + ":");
			for (Entry entry : entries) {
				entry.list(lines, indent + "  ");
			}
		}
	}

	private final List<Entry> entries = new ArrayList<>();
	private final List<CtlSubSection> subSections = new ArrayList<>();
	private Component content;

	public CtlSection(String name) {
		super(name);
	}

	public List<Entry> getEntries() {
		return entries;
	}

	@Override
	public Entry getEntryByName(String name) {
		for (Entry entry : entries) {
			if (name.equals(entry.getName())) {
				return entry;
			}
		}
		for (CtlSubSection subSection : subSections) {
			Entry entry = subSection.getEntryByName(name);
			if (entry != null) {
				return entry;
			}
		}
		return null;
	}

	/** Adds a line of that name and label showing the widget (a control or a text). */
	public Entry addEntry(String name, CtlText label, Object widget) {
		Entry entry = new Entry(name, label);
		if (widget != null) {
			entry.getWidgets().add(widget);
		}
		entries.add(entry);
		return entry;
	}

	/** Adds the line after another one of the page (at the end when the other is not on it). */
	public void addEntryAfter(Entry entry, Entry after) {
		int index = entries.indexOf(after);
		entries.add(index < 0 ? entries.size() : index + 1, entry);
	}

	public void addSubSection(CtlSubSection subSection) {
		subSections.add(subSection);
	}

	@Override
	public CtlSubSection getSubSectionByName(String name) {
		for (CtlSubSection subSection : subSections) {
			if (name.equals(subSection.getName())) {
				return subSection;
			}
		}
		return null;
	}

	public Component getContent() {
		return content;
	}

	@Override
	public void setContent(Component content) {
		this.content = content;
	}

	@Override
	public String describe() {
		return "page " + getName() + (isHidden() ? " (hidden)" : "");
	}

	@Override
	public void list(List<String> lines, String indent) {
		super.list(lines, indent);
		for (Entry entry : entries) {
			entry.list(lines, indent + "  ");
		}
		for (CtlSubSection subSection : subSections) {
			subSection.list(lines, indent + "  ");
		}
		if (content != null) {
			content.list(lines, indent + "  ");
		}
	}
}

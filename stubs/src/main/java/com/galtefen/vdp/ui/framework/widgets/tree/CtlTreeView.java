/* Stand-in for the host platform, which is not available here: a tree: its root holds the first entries; it writes them as nested lists. */
package com.galtefen.vdp.ui.framework.widgets.tree;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.SingleEntryWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public class CtlTreeView extends Widget implements TreeEntry {

	private final List<TreeEntry> entries = new ArrayList<>();

	@Override
	public CtlTreeView getTreeView() {
		return this;
	}

	@Override
	public TreeEntry getParent() {
		return null;
	}

	@Override
	public void setParent(TreeEntry parent) {
	}

	@Override
	public String getLabel() {
		return "";
	}

	@Override
	public void setLabel(String label) {
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setSelected(boolean selected) {
	}

	@Override
	public int getState() {
		return 1;
	}

	@Override
	public void setState(int state) {
	}

	@Override
	public int size() {
		return entries.size();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ListIterator iterator() {
		return entries.listIterator();
	}

	@Override
	public TreeEntry add(TreeEntry child) {
		entries.add(child);
		child.setParent(this);
		return child;
	}

	@Override
	public void clear() {
		entries.clear();
	}

	/** An entry came (1) into the tree or left it (2). */
	public void entryNotification(TreeEntry entry, int kind) {
	}

	/** The entries selected, at any depth. */
	public Collection<TreeEntry> getSelectedEntries() {
		List<TreeEntry> selected = new ArrayList<>();
		collect(entries, selected);
		return selected;
	}

	private static void collect(List<TreeEntry> level, List<TreeEntry> selected) {
		for (TreeEntry entry : level) {
			if (entry.isSelected()) {
				selected.add(entry);
			}
			if (entry instanceof CtlBranchText) {
				collect(((CtlBranchText) entry).getChildren(), selected);
			}
		}
	}

	/** The entries of the first level. */
	public List<TreeEntry> getEntries() {
		return entries;
	}

	public RootNavigator getRootNavigator() {
		return Navigator.getNavigator().getRootNavigator();
	}

	@Override
	public String getHtml() {
		StringBuilder html = new StringBuilder("<ul class=\"tree\">");
		entries.forEach(entry -> html.append(entry instanceof CtlBranchText ? entry.getHtml() : "<li>" + html(entry) + "</li>"));
		return html.append("</ul>").toString();
	}

	/** The HTML of an entry as it renders. */
	static String html(IWritable entry) {
		SingleEntryWriter writer = new SingleEntryWriter();
		writer.add(entry);
		return writer.getHtml();
	}
}

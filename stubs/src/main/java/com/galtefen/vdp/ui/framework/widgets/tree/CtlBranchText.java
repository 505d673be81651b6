/* Stand-in for the host platform, which is not available here: a branch of a tree shown as a text: a click selects it, opening or closing it calls its state listener. */
package com.galtefen.vdp.ui.framework.widgets.tree;

import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CtlBranchText extends Widget implements TreeEntry {

	private String label;
	private final TreeEntryClickListener clickListener;
	private final TreeEntryStateListener stateListener;
	private final List<TreeEntry> children = new ArrayList<>();
	private TreeEntry parent;
	private boolean selected;
	private int state;

	public CtlBranchText(String label, TreeEntryClickListener clickListener, TreeEntryStateListener stateListener) {
		this.label = label;
		this.clickListener = clickListener;
		this.stateListener = stateListener;
	}

	@Override
	public CtlTreeView getTreeView() {
		return parent == null ? null : parent.getTreeView();
	}

	@Override
	public TreeEntry getParent() {
		return parent;
	}

	@Override
	public void setParent(TreeEntry parent) {
		this.parent = parent;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** A click: the entry is selected, then the click listener is called. */
	public void click() {
		selected = true;
		if (clickListener != null) {
			clickListener.onClick(this);
		}
	}

	@Override
	public int getState() {
		return state;
	}

	/** Opens (1) or closes (0) the branch; the state listener is called. */
	@Override
	public void setState(int state) {
		this.state = state;
		if (stateListener != null) {
			stateListener.onStateChanged(this);
		}
	}

	@Override
	public int size() {
		return children.size();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ListIterator iterator() {
		return children.listIterator();
	}

	@Override
	public TreeEntry add(TreeEntry child) {
		children.add(child);
		child.setParent(this);
		return child;
	}

	@Override
	public void clear() {
		children.clear();
	}

	public List<TreeEntry> getChildren() {
		return children;
	}

	@Override
	public String getHtml() {
		StringBuilder html = new StringBuilder("<li class=\"" + (state == 1 ? "open" : "closed") + (selected ? " selected" : "") + "\">" + label);
		if (state == 1 && !children.isEmpty()) {
			html.append("<ul>");
			children.forEach(child -> html.append(child instanceof CtlBranchText ? child.getHtml() : "<li>" + CtlTreeView.html(child) + "</li>"));
			html.append("</ul>");
		}
		return html.append("</li>").toString();
	}
}

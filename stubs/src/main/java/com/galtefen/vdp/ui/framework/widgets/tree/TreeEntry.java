/* Stand-in for the host platform, which is not available here: an entry of a tree: its label, its state (0 closed, 1 open, 2 a leaf), whether it is selected, its parent and children, and the parameter it carries. */
package com.galtefen.vdp.ui.framework.widgets.tree;

import java.util.ListIterator;

public interface TreeEntry extends com.galtefen.vdoc.sdk.interfaces.ui.IWritable {

	CtlTreeView getTreeView();

	TreeEntry getParent();

	void setParent(TreeEntry parent);

	String getLabel();

	void setLabel(String label);

	boolean isSelected();

	void setSelected(boolean selected);

	int getState();

	void setState(int state);

	int size();

	@SuppressWarnings("rawtypes")
	ListIterator iterator();

	TreeEntry add(TreeEntry child);

	void clear();

	Object getParam();

	void setParam(Object param);
}

/* Stand-in for the host platform, which is not available here: a column of a view screen: its name (the field it shows), label and type. */
package com.galtefen.vdp.ui.framework.composites.base.models.views;

public class ViewModelColumn {

	private final String name;
	private final String label;
	private int type;
	private String align;

	public ViewModelColumn(String name, String label, int type) {
		this.name = name;
		this.label = label;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	public String getAlign() {
		return align;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void forceAlign(String align) {
		this.align = align;
	}
}

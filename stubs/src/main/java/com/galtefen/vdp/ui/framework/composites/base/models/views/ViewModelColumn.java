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

	private boolean hidden;

	/** Whether the screen hides the column. */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	private int zone;
	private boolean displayLabel;

	/** The zone of a row where the column's cell shows. */
	public void setZone(int zone) {
		this.zone = zone;
	}

	public int getZone() {
		return zone;
	}

	/** Whether the cell shows the column's label before it. */
	public void setDisplayLabel(boolean displayLabel) {
		this.displayLabel = displayLabel;
	}

	public boolean isDisplayLabel() {
		return displayLabel;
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

	/** The formula of a computed column: the stand-in's views have none. */
	public String getFormula() {
		return null;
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

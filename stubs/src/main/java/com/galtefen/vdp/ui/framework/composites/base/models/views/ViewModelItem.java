/* Stand-in for the host platform, which is not available here: a row of a view screen, known by its key (its resource's protocol URI), with the value or widget of each cell. */
package com.galtefen.vdp.ui.framework.composites.base.models.views;

import java.util.LinkedHashMap;
import java.util.Map;

public class ViewModelItem {

	private Object key;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public ViewModelItem(Object key) {
		this.key = key;
	}

	public ViewModelItem() {
	}

	private String linkUrl;

	/** The address the row opens. */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	private String linkTarget;
	private String linkTitle;

	/** The window the row's link opens in. */
	public void setLinkTarget(String linkTarget) {
		this.linkTarget = linkTarget;
	}

	public String getLinkTarget() {
		return linkTarget;
	}

	/** The title of the row's link. */
	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue(String column) {
		return values.get(column);
	}

	public void setValue(String column, Object value) {
		values.put(column, value);
	}

	/** True when the row has a cell of that column. */
	public boolean containsKey(String column) {
		return values.containsKey(column);
	}

	private final Map<String, String> cellCssClasses = new LinkedHashMap<>();

	/** The CSS class of the column's cell. */
	public void setCellCssClass(String column, String cssClass) {
		cellCssClasses.put(column, cssClass);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	private final Map<String, String> linkParameters = new LinkedHashMap<>();

	/** The parameters of the navigation the row's link opens. */
	public Map<String, String> getLinkParameters() {
		return linkParameters;
	}

	private String browsableColumn;
	private final java.util.Set<String> hiddenButtons = new java.util.LinkedHashSet<>();

	/** The column whose cell opens the row's object (a browsable row). */
	public void setBrowsableColumn(String browsableColumn) {
		this.browsableColumn = browsableColumn;
	}

	public String getBrowsableColumn() {
		return browsableColumn;
	}

	/** Hides a button of the row (checkbox: the row cannot be picked). */
	public void hideButton(String name) {
		hiddenButtons.add(name);
	}

	/** Takes a button off the row (delete, properties). */
	public void removeButton(String name) {
		hideButton(name);
	}

	public java.util.Set<String> getHiddenButtons() {
		return hiddenButtons;
	}

	/** What the launcher prints after the row's cells: the column that opens it, its hidden buttons. */
	public String getMarks() {
		return (browsableColumn == null ? "" : " (opens by " + browsableColumn + ")") + (hiddenButtons.isEmpty() ? "" : " (hidden: " + String.join(", ", hiddenButtons) + ")")
				+ (cellCssClasses.isEmpty() ? "" : " (cell classes: " + cellCssClasses + ")");
	}
}

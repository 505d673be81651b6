/* Stand-in for the host platform, which is not available here: a group of view filters (fields and groups) joined by its operator, AND or OR. */
package com.galtefen.vdp.views.query;

import java.util.ArrayList;
import java.util.List;

public class Fieldgroup {

	private final List<Object> fieldgroupOrField = new ArrayList<>();
	private String operator;

	/** The fields and groups of the group, in order; the list itself is changed to change the group. */
	public List<Object> getFieldgroupOrField() {
		return fieldgroupOrField;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}

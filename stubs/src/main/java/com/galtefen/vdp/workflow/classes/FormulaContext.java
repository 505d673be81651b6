/* Stand-in for the host platform, which is not available here: what a formula is computed with: its named objects
 * (iContext, iCatalog, iWorkflow, ...) and whether the formula is only being validated. */
package com.galtefen.vdp.workflow.classes;

import java.util.HashMap;
import java.util.Map;

public class FormulaContext {

	private final Map<String, Object> values = new HashMap<>();
	private final boolean validation;

	public FormulaContext(boolean validation) {
		this.validation = validation;
	}

	public boolean isValidation() {
		return validation;
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}
}

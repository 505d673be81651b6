/* Stand-in for the host platform, which is not available here: what a formula is computed with: its named objects
 * (iContext, iCatalog, iWorkflow, a resource's fields, ...) and whether the formula is only being
 * validated. */
package com.galtefen.vdp.workflow.classes;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FormulaContext {

	private final Map<String, Object> values = new HashMap<>();
	private final Set<String> keys = new LinkedHashSet<>();
	private final boolean validation;

	public FormulaContext(boolean validation) {
		this.validation = validation;
	}

	public boolean isValidation() {
		return validation;
	}

	public Object getValue(String name) {
		return getObject(name);
	}

	/** The named object a formula reads. */
	public Object getObject(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
		keys.add(name);
	}

	/** Makes a name known to the formulas of this context. */
	public void addKey(String name) {
		keys.add(name);
	}

	public Set<String> getKeys() {
		return keys;
	}
}

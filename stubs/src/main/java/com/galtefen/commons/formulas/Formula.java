/* Stand-in for the host platform, which is not available here: a formula: an expression computed on the names of a formula
 * resource. It is read as a JavaScript expression (by Rhino) in which every name that is not a
 * script word is looked up in the formula resource: sys_Title, amount * 2,
 * sys_Title + " (" + days + ")". */
package com.galtefen.commons.formulas;

import com.galtefen.vdp.ui.core.document.StdConverterContext;
import com.galtefen.vdp.workflow.classes.FormulaResource;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Formula {

	private final String expression;

	public Formula(String expression) {
		this.expression = expression;
	}

	public Object execute(FormulaResource resource) {
		Context context = Context.enter();
		try {
			ScriptableObject standard = context.initStandardObjects();
			Scriptable names = new NativeObject() {

				private static final long serialVersionUID = 1L;

				@Override
				public Object get(String name, Scriptable start) {
					if (standard.has(name, standard)) {
						return standard.get(name, standard);
					}
					return Context.javaToJS(resource.getObject(name), this);
				}

				@Override
				public boolean has(String name, Scriptable start) {
					return true;
				}
			};
			names.setPrototype(standard);
			return StdConverterContext.unwrap(context.evaluateString(names, expression, "formula", 1, null));
		}
		finally {
			Context.exit();
		}
	}
}

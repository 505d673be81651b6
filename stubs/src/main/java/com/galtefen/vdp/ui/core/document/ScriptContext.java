/* Stand-in for the host platform, which is not available here: runs a form script (JavaScript, by Rhino) with the named objects
 * of its context map. */
package com.galtefen.vdp.ui.core.document;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptContext {

	private final FormContextMap contextMap;

	public ScriptContext(FormContextMap contextMap) {
		this.contextMap = contextMap;
	}

	public Object eval(String script) {
		Context context = Context.enter();
		try {
			Scriptable scope = context.initStandardObjects();
			for (Map.Entry<String, Object> entry : contextMap.getValues().entrySet()) {
				ScriptableObject.putProperty(scope, entry.getKey(), Context.javaToJS(entry.getValue(), scope));
			}
			return context.evaluateString(scope, script, "script", 1, null);
		}
		finally {
			Context.exit();
		}
	}
}

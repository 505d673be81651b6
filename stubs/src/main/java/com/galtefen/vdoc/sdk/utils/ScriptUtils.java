/* Stand-in for the host platform, which is not available here: runs the scripts of the configuration (JavaScript, by Rhino). */
package com.galtefen.vdoc.sdk.utils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class ScriptUtils {

	/** Runs the script, then calls its function of that name with the arguments; an error of the script is thrown. */
	public static void fireVoidScript(String script, String functionName, Object[] arguments) {
		Context context = Context.enter();
		try {
			Scriptable scope = context.initStandardObjects();
			context.evaluateString(scope, script, functionName, 1, null);
			Object function = scope.get(functionName, scope);
			if (!(function instanceof Function)) {
				throw new IllegalArgumentException("The script has no function " + functionName);
			}
			Object[] values = new Object[arguments.length];
			for (int i = 0; i < arguments.length; i++) {
				values[i] = Context.javaToJS(arguments[i], scope);
			}
			((Function) function).call(context, scope, scope, values);
		}
		finally {
			Context.exit();
		}
	}
}

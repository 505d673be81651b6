/* Replacement for the maker's UI library, which is not available here: an end point of the page that the page's scripts call
 * with an event and a JSON parameter; its callback answers with a script, which the page then runs. A script that
 * AjaxCallableUtils built (a button's onclick) is run here on the end point of its target name. */
package com.jallera.ui.widgets;

import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JavaScriptEndPoint extends Widget {

	/** What the end point calls with each event. */
	public interface Callback {
		String processEvent(String eventName, JSONObject eventParam);
	}

	/** The call of an end point, as AjaxCallableUtils writes it. */
	public static final Pattern CALL = Pattern.compile("callEndPoint\\('([^']*)','([^']*)',(.*)\\)");

	private static final Map<String, JavaScriptEndPoint> PAGE = new HashMap<>();

	private final Callback callback;
	private final int timeout;

	public JavaScriptEndPoint(String targetName, Callback callback, int timeout) {
		super(targetName);
		this.callback = callback;
		this.timeout = timeout;
		PAGE.put(targetName, this);
	}

	public int getTimeout() {
		return timeout;
	}

	/** Calls the callback with the event; the page runs the script it answers. */
	public String fire(String eventName, JSONObject eventParam) {
		String script = callback.processEvent(eventName, eventParam);
		if (script != null) {
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad(script);
		}
		return script;
	}

	/** Runs a script of the page: a call of an end point fires it; returns the end point's answer, or null for another script. */
	public static String run(String script) {
		Matcher call = CALL.matcher(script == null ? "" : script);
		if (!call.find()) {
			return null;
		}
		JavaScriptEndPoint endPoint = PAGE.get(call.group(1));
		if (endPoint == null) {
			throw new IllegalStateException("The page has no end point " + call.group(1));
		}
		try {
			return endPoint.fire(call.group(2), new JSONObject(call.group(3)));
		}
		catch (JSONException e) {
			throw new IllegalArgumentException("Not a JSON parameter: " + call.group(3), e);
		}
	}

	@Override
	public String describe() {
		return "end point " + getName() + " (timeout " + timeout + " s)";
	}
}

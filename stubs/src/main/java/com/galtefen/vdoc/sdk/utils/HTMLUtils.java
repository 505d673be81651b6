/* Stand-in for the host platform, which is not available here: the SDK's HTML helpers. */
package com.galtefen.vdoc.sdk.utils;

public class HTMLUtils {

	/** Turns the entities &lt; &gt; &quot; &#39; and &amp; back into their characters. */
	public static String decodeHTMLString(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** The text escaped for an HTML attribute's value. */
	public static String getHTMLAttrString(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** The text written inside a JavaScript string: backslashes, quotes and line breaks escaped. */
	public static String getJSString(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
}

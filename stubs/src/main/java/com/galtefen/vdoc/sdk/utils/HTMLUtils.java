/* Stand-in for the host platform, which is not available here: the SDK's HTML helpers. */
package com.galtefen.vdoc.sdk.utils;

public class HTMLUtils {

	/** Turns the entities &lt; &gt; &quot; &#39; and &amp; back into their characters. */
	public static String decodeHTMLString(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}

/* Stand-in for the host platform, which is not available here: what a control writes on the page, as HTML. */
package com.galtefen.vdoc.sdk.interfaces.ui;

public interface IWritable {

	/** The HTML written. */
	String getHtml();
}

/* Stand-in for the host platform, which is not available here: a component placed in a form design. */
package com.galtefen.vdoc.sdk.interfaces.ui.designer;

public interface IDesignComponent {

	String getName();
}

/* Stand-in for the host platform, which is not available here: an operator of a task, who can end it. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IOperator extends IElement {

	String getLogin();
}

/* Stand-in for the host platform, which is not available here: an action (a way out) of a task. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IAction extends IElement {

	ITask getTask();

	IStorageKey getId();
}

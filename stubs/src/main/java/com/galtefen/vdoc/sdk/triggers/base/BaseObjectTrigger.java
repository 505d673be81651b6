/* Stand-in for the host platform, which is not available here: base of the triggers the host calls around the saving and deleting
 * of its objects of a kind. */
package com.galtefen.vdoc.sdk.triggers.base;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;

public abstract class BaseObjectTrigger<T> {

	public void onAfterSave(T object) {
	}

	public void onBeforeDelete(T object) {
	}

	/** The context of the user whose action fired the trigger. */
	public IContext getContext() {
		return Modules.getWorkflowModule().getLoggedOnUserContext();
	}
}

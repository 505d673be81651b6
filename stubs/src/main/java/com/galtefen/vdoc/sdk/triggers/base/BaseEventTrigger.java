/* Stand-in for the host platform, which is not available here: base of the triggers that handle queued events: the host runs the
 * method on<Event>(object) of the trigger named by the event. */
package com.galtefen.vdoc.sdk.triggers.base;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;

public abstract class BaseEventTrigger {

	public IContext getContext() {
		return Modules.getWorkflowModule().getLoggedOnUserContext();
	}
}

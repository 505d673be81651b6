/* Stand-in for the host platform, which is not available here: an event queued for an event trigger: the trigger's name, the
 * method it runs and the protocol URI of the object it runs on. */
package com.galtefen.vdoc.engine.domain;

public class QueueEvent {

	private final String triggerName;
	private final String methodName;
	private String objectUri;

	public QueueEvent(String triggerName, String methodName) {
		this.triggerName = triggerName;
		this.methodName = methodName;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getObjectUri() {
		return objectUri;
	}

	public void setObjectUri(String objectUri) {
		this.objectUri = objectUri;
	}

	/** Stores the event in the host's queue, as it is now. */
	public void save() {
		standin.Store.get().record("queued " + triggerName + "." + methodName + " for " + objectUri);
	}
}

/* Stand-in for the host platform, which is not available here: a screen opened by a navigation, with the events it queues to fire once the current one is handled. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;

import java.util.ArrayList;
import java.util.List;

public class CtlAbstractNavigation extends Navigator {

	private final List<ActionEvent> queue = new ArrayList<>();
	private boolean firing;

	/** The stand-in's screens are those of the desktop portal, never of a mobile. */
	public boolean isMobile() {
		return false;
	}

	/** Queues the event: it is fired once the event being handled is done, as if the user clicked its button then. */
	public void enqueue2(ActionEvent event) {
		queue.add(event);
	}

	/** Does the work of an event, then fires the queued events in turn (the events they queue too). */
	protected void handle(Runnable work) {
		work.run();
		if (firing) {
			return;
		}
		firing = true;
		try {
			while (!queue.isEmpty()) {
				ActionEvent event = queue.remove(0);
				if (event.getSource() instanceof CtlButton) {
					((CtlButton) event.getSource()).click();
				}
			}
		}
		finally {
			firing = false;
		}
	}

	private final List<String> cssDependencies = new ArrayList<>();

	/** A stylesheet the screen's page loads. */
	public void addCssDependency(String path) {
		cssDependencies.add(path);
		Navigator.getNavigator().getRootNavigator().getMessages().add("css: " + path);
	}

	public List<String> getCssDependencies() {
		return cssDependencies;
	}

	private boolean enqueueDenied;

	/** Events are not queued while work that must not be interrupted runs. */
	public void denyEnqueue() {
		enqueueDenied = true;
	}

	public void allowEnqueue() {
		enqueueDenied = false;
	}

	public boolean isEnqueueDenied() {
		return enqueueDenied;
	}

	/** A script the screen's page loads. */
	public void addScriptDependency(String path) {
		Navigator.getNavigator().getRootNavigator().getMessages().add("script: " + path);
	}
}

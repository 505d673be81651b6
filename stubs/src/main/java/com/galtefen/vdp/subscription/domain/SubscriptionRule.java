/* Stand-in for the host platform, which is not available here: a rule of a subscription: on an event (0: the child is created), a command (0: copy the parent's source property into the child's destination property). */
package com.galtefen.vdp.subscription.domain;

import com.galtefen.vdp.resource.domain.Property;

public class SubscriptionRule {

	private final int event;
	private final int command;
	private final Property propertySource;
	private final Property propertyDestination;

	public SubscriptionRule(int event, int command, Property propertySource, Property propertyDestination) {
		this.event = event;
		this.command = command;
		this.propertySource = propertySource;
		this.propertyDestination = propertyDestination;
	}

	public int getEvent() {
		return event;
	}

	public int getCommand() {
		return command;
	}

	public Property getPropertySource() {
		return propertySource;
	}

	public Property getPropertyDestination() {
		return propertyDestination;
	}
}

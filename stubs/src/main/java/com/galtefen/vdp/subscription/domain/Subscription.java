/* Stand-in for the host platform, which is not available here: a subscription of a child resource definition to a parent one: its rules. */
package com.galtefen.vdp.subscription.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

import java.util.ArrayList;
import java.util.List;

public class Subscription extends BaseDomain {

	private final ResourceDefinition parent;
	private final ResourceDefinition child;
	private final List<SubscriptionRule> rules = new ArrayList<>();

	public Subscription(String name, ResourceDefinition parent, ResourceDefinition child) {
		super("subscription", name);
		this.parent = parent;
		this.child = child;
	}

	public ResourceDefinition getParent() {
		return parent;
	}

	public ResourceDefinition getChild() {
		return child;
	}

	public List<SubscriptionRule> getRules() {
		return rules;
	}
}

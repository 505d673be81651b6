/* Stand-in for the host platform, which is not available here: the history of a workflow instance: its events, oldest first. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResourceHistory implements IResourceHistory {

	private final List<IEvent> events = new ArrayList<>();

	/** A new list at each call, as the host reads the history afresh: a caller that reorders it leaves the history as it is. */
	@Override
	public List<IEvent> getEvents() {
		return new ArrayList<>(events);
	}

	/** An event written by code, now: named after the action's label and the comment; its user is the one it was done for. */
	@Override
	public void addEvent(String actionLabel, String taskNames, IUser user, IUser onBehalfOf, String comment, String roleLabels) {
		addEvent(actionLabel + (comment == null || comment.isEmpty() ? "" : ": " + comment), new Date(), onBehalfOf != null ? onBehalfOf : user, true, taskNames);
	}

	public void addEvent(String name, Date date, IUser user) {
		addEvent(name, date, user, false);
	}

	/** A customized event is one that code wrote into the history, not an action done in the workflow. */
	public void addEvent(String name, Date date, IUser user, boolean customized) {
		addEvent(name, date, user, customized, null);
	}

	/** An event with the tasks it stands for. */
	public void addEvent(String name, Date date, IUser user, boolean customized, String source) {
		events.add(new IEvent() {

			@Override
			public String getSource() {
				return source;
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public Date getDate() {
				return date;
			}

			@Override
			public IUser getUser() {
				return user;
			}

			@Override
			public boolean isCustomized() {
				return customized;
			}
		});
	}
}

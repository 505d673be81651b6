/* Stand-in for the host platform, which is not available here: the history of a workflow instance: its events, oldest first. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResourceHistory implements IResourceHistory {

	private final List<IEvent> events = new ArrayList<>();

	@Override
	public List<IEvent> getEvents() {
		return events;
	}

	public void addEvent(String name, Date date, IUser user) {
		events.add(new IEvent() {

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
		});
	}
}

/* Stand-in for the host platform, which is not available here: the history of a workflow instance: its events. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Date;
import java.util.List;

public interface IResourceHistory {

	List<IEvent> getEvents();

	/** Adds an event written by code: the action's label, the tasks and roles it stands for, who did it and for whom, and the comment. */
	void addEvent(String actionLabel, String taskNames, IUser user, IUser onBehalfOf, String comment, String roleLabels);

	interface IEvent { String getName(); Date getDate(); IUser getUser(); boolean isCustomized(); }
}

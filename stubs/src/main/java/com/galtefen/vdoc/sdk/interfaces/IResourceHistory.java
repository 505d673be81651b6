/* Stand-in for the host platform, which is not available here: the history of a workflow instance: its events. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Date;
import java.util.List;

public interface IResourceHistory {

	List<IEvent> getEvents();

	/** Adds an event written by code: the action's label, the tasks and roles it stands for, who did it and for whom, and the comment. */
	void addEvent(String actionLabel, String taskNames, IUser user, IUser onBehalfOf, String comment, String roleLabels);

	interface IEvent { String getName(); Date getDate(); IUser getUser(); boolean isCustomized();
		/** The tasks the event stands for (the names an event written by code was given), or null. */
		String getSource();
		/** The name of the task the event came from. */
		default String getSourceName() { return getSource(); }
		/** The event's label in a language: its name. */
		default String getLabel(String language) { return getName(); }
		/** Who did the action: the event's user. */
		default IUser getFulfiller() { return getUser(); }
		/** Whom the action was done for: the event's user. */
		default IUser getAddressee() { return getUser(); }
		/** The comment given with the action, or null. */
		default String getDescription() { return null; } }
}

/* Stand-in for the host platform, which is not available here: the history of a workflow instance: its events. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Date;
import java.util.List;

public interface IResourceHistory {

	List<IEvent> getEvents();

	interface IEvent { String getName(); Date getDate(); IUser getUser(); }
}

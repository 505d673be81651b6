/* Stand-in for the workplace SDK, which is not available here: the behaviour of the "discuss" button of a process document. */
package com.wellavan.workplace.sdk.navigation.behaviors;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;

public interface ITeamDiscussionButtonBehavior {

	void setWorkflowInstance(IWorkflowInstance workflowInstance);

	void setUser(IUser user);

	void setProcessUrl(String processUrl);

	boolean isDiscussionButtonVisible();

	String getTitle();

	String getDescription();
}

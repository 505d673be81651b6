/* Stand-in for the workplace SDK, which is not available here: base of the factories of the "discuss" button's behaviour; keeps the document, the user and the process address the workplace hands in. */
package com.wellavan.workplace.team.navigation.behaviors;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.wellavan.workplace.sdk.navigation.behaviors.ITeamDiscussionButtonBehaviorFactory;

public abstract class AbstractTeamDiscussionButtonBehaviorFactory implements ITeamDiscussionButtonBehaviorFactory {

	private IWorkflowInstance workflowInstance;
	private IUser user;
	private String processUrl;

	public void setWorkflowInstance(IWorkflowInstance workflowInstance) {
		this.workflowInstance = workflowInstance;
	}

	public IWorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

	public void setUser(IUser user) {
		this.user = user;
	}

	public IUser getUser() {
		return user;
	}

	public void setProcessUrl(String processUrl) {
		this.processUrl = processUrl;
	}

	public String getProcessUrl() {
		return processUrl;
	}
}

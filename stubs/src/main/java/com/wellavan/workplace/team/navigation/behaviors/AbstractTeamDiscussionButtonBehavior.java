/* Stand-in for the workplace SDK, which is not available here: base of the behaviours of the "discuss" button; keeps the document, the user and the process address the workplace hands in. */
package com.wellavan.workplace.team.navigation.behaviors;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.wellavan.workplace.sdk.navigation.behaviors.ITeamDiscussionButtonBehavior;

public abstract class AbstractTeamDiscussionButtonBehavior implements ITeamDiscussionButtonBehavior {

	private IWorkflowInstance workflowInstance;
	private IUser user;
	private String processUrl;

	@Override
	public void setWorkflowInstance(IWorkflowInstance workflowInstance) {
		this.workflowInstance = workflowInstance;
	}

	public IWorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

	@Override
	public void setUser(IUser user) {
		this.user = user;
	}

	public IUser getUser() {
		return user;
	}

	@Override
	public void setProcessUrl(String processUrl) {
		this.processUrl = processUrl;
	}

	public String getProcessUrl() {
		return processUrl;
	}
}

/* Stand-in for the host platform, which is not available here: base of the agents. The host hands in the agent's record, then
 * runs execute(); a run that ends without an error is a success. */
package com.galtefen.vdoc.sdk.agent.base;

import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IAgent;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IProjectModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.util.Date;

import org.w3c.dom.Element;

public abstract class BaseAgent {

	protected static final Logger LOGGER = Logger.getLogger(BaseAgent.class);

	private Agent agent;
	private final AgentReport report = new AgentReport();

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	protected abstract void execute();

	/** Runs the agent as the host does and notes the date of the success or failure. */
	public void run() {
		try {
			execute();
			agent.setLastSuccessDate(new Date());
		}
		catch (RuntimeException e) {
			agent.setLastFailureDate(new Date());
			throw e;
		}
	}

	public IAgent getAgent() {
		return agent;
	}

	/** The agent's standard configuration. */
	public Element getConfiguration() {
		return agent.getCurrentConfiguration();
	}

	public AgentReport getReport() {
		return report;
	}

	protected void printInfo(String message) {
		report.addInfo(message);
	}

	protected void printWarning(String message) {
		report.addWarning(message);
	}

	protected void printError(String message) {
		report.addError(message);
	}

	protected void printDebug(String message) {
		report.addDebug(message);
	}

	protected void printLine() {
		report.addInfo("");
	}

	protected void printSeparator() {
		report.addInfo("----------------------------------------");
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public IDirectoryModule getDirectoryModule() {
		return Modules.getDirectoryModule();
	}

	public IProjectModule getProjectModule() {
		return Modules.getProjectModule();
	}

	public IPortalModule getPortalModule() {
		return Modules.getPortalModule();
	}
}

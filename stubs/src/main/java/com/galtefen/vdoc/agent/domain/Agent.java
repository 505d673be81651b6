/* Stand-in for the host platform, which is not available here: an agent the host runs: its class, its standard configuration and
 * the dates of its last successful and failed runs. */
package com.galtefen.vdoc.agent.domain;

import com.galtefen.vdoc.sdk.interfaces.IAgent;

import java.util.Date;

import org.w3c.dom.Element;

public class Agent extends BaseAgent implements IAgent {

	private final String className;
	private final Element currentConfiguration;
	private Date lastSuccessDate;
	private Date lastFailureDate;

	public Agent(String name, String className, Element currentConfiguration) {
		super(name);
		this.className = className;
		this.currentConfiguration = currentConfiguration;
	}

	@Override
	public String getClassName() {
		return className;
	}

	public Element getCurrentConfiguration() {
		return currentConfiguration;
	}

	@Override
	public Date getLastSuccessDate() {
		return lastSuccessDate;
	}

	public void setLastSuccessDate(Date lastSuccessDate) {
		this.lastSuccessDate = lastSuccessDate;
	}

	@Override
	public Date getLastFailureDate() {
		return lastFailureDate;
	}

	public void setLastFailureDate(Date lastFailureDate) {
		this.lastFailureDate = lastFailureDate;
	}
}

/* Stand-in for the host platform, which is not available here: base of the host's agent records: the custom XML configuration. */
package com.galtefen.vdoc.agent.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;

public abstract class BaseAgent extends BaseDomain {

	private byte[] customXMLConfiguration;

	protected BaseAgent(String name) {
		super("agent", name);
	}

	public byte[] getCustomXMLConfiguration() {
		return customXMLConfiguration;
	}

	public void setCustomXMLConfiguration(byte[] customXMLConfiguration) {
		this.customXMLConfiguration = customXMLConfiguration;
	}
}

/* Stand-in for the host platform, which is not available here: base of the editors of connection definitions. The host opens the
 * definition's values as a form, with the editor on it; the editor gives the host's default screen unless it changes it. */
package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdoc.connector.domain.ConnectionDefinition;

public abstract class BaseConnectionEditor {

	private ConnectionDefinition connectionDefinition;

	public ConnectionDefinition getConnectionDefinition() {
		return connectionDefinition;
	}

	public void setConnectionDefinition(ConnectionDefinition connectionDefinition) {
		this.connectionDefinition = connectionDefinition;
	}
}

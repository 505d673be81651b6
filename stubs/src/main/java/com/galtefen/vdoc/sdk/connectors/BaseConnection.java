/* Stand-in for the host platform, which is not available here: base of the connection types. The host creates the type of a
 * connection definition by its class, hands it the definition, and asks it for its connection, to validate it (when the
 * definition is saved) and for its base folder. */
package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdoc.connector.domain.ConnectionDefinition;

public abstract class BaseConnection<T> {

	private ConnectionDefinition connectionDefinition;

	public ConnectionDefinition getConnectionDefinition() {
		return connectionDefinition;
	}

	public void setConnectionDefinition(ConnectionDefinition connectionDefinition) {
		this.connectionDefinition = connectionDefinition;
	}

	/** Opens the connection the definition describes, or null. */
	public abstract T getConnection();

	/** True when the connection opens. */
	public boolean validate() throws Exception {
		return getConnection() != null;
	}

	/** The folder the connection starts in; none by default. */
	public String getBaseFolder() {
		return null;
	}
}

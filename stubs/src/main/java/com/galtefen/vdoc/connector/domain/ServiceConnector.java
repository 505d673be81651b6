/* Stand-in for the host platform, which is not available here: a connector set on a process element: its settings (as its editor saved them) and the connection definition it uses, if any. */
package com.galtefen.vdoc.connector.domain;

import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IServiceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITreatmentDefinition;

import java.util.Map;

public class ServiceConnector implements IServiceDefinition, ITreatmentDefinition {

	private final Map<String, Object> values;
	private final IConnectionDefinition<?> connectionDefinition;

	public ServiceConnector(Map<String, Object> values, IConnectionDefinition<?> connectionDefinition) {
		this.values = values;
		this.connectionDefinition = connectionDefinition;
	}

	@Override
	public Object getValue(String name) {
		return values.get(name);
	}

	/** The connection definition the connector uses, or null. */
	public IConnectionDefinition<?> getConnectionDefinition() {
		return connectionDefinition;
	}
}

/* Stand-in for the host platform, which is not available here: a connection definition of a category (database, JNDI, ...), with its
 * values; a database one (values url, user, password) opens a JDBC connection. */
package com.galtefen.vdoc.connector.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionDefinition extends BaseDomain implements IConnectionDefinition {

	private final String categoryName;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private IOrganization organization;

	public ConnectionDefinition(String categoryName) {
		super("connectionDefinition", null);
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public IOrganization getOrganization() {
		return organization;
	}

	public void setOrganization(IOrganization organization) {
		this.organization = organization;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
		unsaved(name, value);
	}

	public void save() {
		save(null);
	}

	@Override
	public Object getConnection() {
		try {
			return DriverManager.getConnection((String) values.get("url"), (String) values.get("user"), (String) values.get("password"));
		}
		catch (SQLException e) {
			throw new IllegalStateException("Cannot connect with " + getName() + ": " + e.getMessage(), e);
		}
	}

	/** What opens the definition's connection. */
	public ConnectionWrapper getConnectionWrapper() {
		return this::getConnection;
	}

	/** Opens the connection of a definition. */
	public interface ConnectionWrapper {

		Object getConnection();
	}
}

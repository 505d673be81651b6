/* Stand-in for the host platform, which is not available here: finds directory elements by an SQL query on the host's tables:
 * the query's first column holds their ids. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ISearchController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.HostDatabase;
import standin.Store;

public class ProcessSearchController implements ISearchController {

	@Override
	@SuppressWarnings("unchecked")
	public <T> Collection<T> findElements(Class<?> elementClass, String query, Object[] parameters) {
		List<T> elements = new ArrayList<>();
		try (Connection connection = HostDatabase.connect(); PreparedStatement statement = connection.prepareStatement(query)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			try (ResultSet result = statement.executeQuery()) {
				while (result.next()) {
					long id = result.getLong(1);
					elements.add((T) Store.get().first(BaseDomain.class, element -> elementClass.isInstance(element) && element.getId().toLong() == id));
				}
			}
		}
		catch (SQLException e) {
			throw new IllegalArgumentException("Cannot run " + query + ": " + e.getMessage(), e);
		}
		return elements;
	}
}

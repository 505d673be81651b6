/* Stand-in for the host platform, which is not available here: opens and closes connections to the host's database. */
package com.galtefen.vdp.storage.tool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import standin.HostDatabase;

public class SQL {

	public static Connection getConnection() {
		try {
			return HostDatabase.connect();
		}
		catch (SQLException e) {
			throw new IllegalStateException("Cannot connect to the host database: " + e.getMessage(), e);
		}
	}

	/** How the database pages its results: 1 SQL Server (OFFSET ... FETCH), 3 Oracle (ROWNUM), 2 the others (LIMIT ... OFFSET: H2, MySQL, PostgreSQL). */
	public static int getDatabaseType(Connection connection) throws SQLException {
		String product = connection.getMetaData().getDatabaseProductName().toLowerCase();
		return product.contains("sql server") ? 1 : product.contains("oracle") ? 3 : 2;
	}

	public static void closeResultSet(ResultSet resultSet) {
		close(resultSet);
	}

	public static void closeStatement(Statement statement) {
		close(statement);
	}

	public static void closeConnection(Connection connection) {
		close(connection);
	}

	private static void close(AutoCloseable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		}
		catch (Exception e) {
			// closing quietly, as the callers expect
		}
	}

	/** Sets the statement's parameter to the value, as its SQL type. */
	public static void setObject(java.sql.PreparedStatement statement, int index, SqlValue value) throws SQLException {
		if (value == null || value.getValue() == null) {
			statement.setNull(index, value == null ? java.sql.Types.VARCHAR : value.getType());
		}
		else {
			statement.setObject(index, value.getValue(), value.getType());
		}
	}
}

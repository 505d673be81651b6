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
}

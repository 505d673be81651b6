/* Stand-in for the host platform, which is not available here: the host's database, an in-memory H2 database (one per
 * store) holding the host tables that the kit's own SQL reads. The tables of the directory and
 * catalogs (vdoc_user, vdoc_organization, vdp_catalog, and each process catalog's data table, named
 * in vdp_catalog.dataTableName) are written anew from the store on each connection; vdp_chrono is
 * made once from the data file's chronos and then kept as the kit's SQL leaves it. */
package standin;

import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class HostDatabase {

	/** A connection to the store's database, its directory and catalog tables just written. */
	public static Connection connect() throws SQLException {
		Store store = Store.get();
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:host" + System.identityHashCode(store) + ";DB_CLOSE_DELAY=-1");
		try (Statement statement = connection.createStatement()) {
			statement.execute("DROP TABLE IF EXISTS vdoc_user");
			statement.execute("CREATE TABLE vdoc_user (id BIGINT, login VARCHAR(255), firstName VARCHAR(255), lastName VARCHAR(255), email VARCHAR(255), status INT)");
			for (User user : store.all(User.class)) {
				insert(connection, "INSERT INTO vdoc_user VALUES (?, ?, ?, ?, ?, ?)", user.getId().toLong(), user.getLogin(), user.getFirstName(),
						user.getLastName(), user.getEmail(), user.isEnabled() ? 1 : 0);
			}
			statement.execute("DROP TABLE IF EXISTS vdoc_organization");
			statement.execute("CREATE TABLE vdoc_organization (id BIGINT, name VARCHAR(255), label VARCHAR(255), status INT)");
			for (Organization organization : store.all(Organization.class)) {
				insert(connection, "INSERT INTO vdoc_organization VALUES (?, ?, ?, 1)", organization.getId().toLong(), organization.getName(), organization.getLabel());
			}
			statement.execute("DROP TABLE IF EXISTS vdp_catalog");
			statement.execute("CREATE TABLE vdp_catalog (id BIGINT, name VARCHAR(255), dataTableName VARCHAR(255), project_id BIGINT, type INT)");
			for (Catalog catalog : store.all(Catalog.class)) {
				String table = "vdp_data_" + catalog.getId();
				insert(connection, "INSERT INTO vdp_catalog VALUES (?, ?, ?, ?, ?)", catalog.getId().toLong(), catalog.getName(), table,
						catalog.getProject().getId().toLong(), catalog.getType());
				statement.execute("DROP TABLE IF EXISTS " + table);
				statement.execute("CREATE TABLE " + table + " (id BIGINT, sysReference VARCHAR(255), sysReferenceroot VARCHAR(255), sysReferencechrono BIGINT)");
				for (ProcessWorkflowInstance instance : store.all(ProcessWorkflowInstance.class, instance -> instance.getCatalog() == catalog)) {
					String reference = (String) instance.getValue("sys_Reference");
					Object root = instance.getValue("sys_ReferenceRoot");
					Object chrono = instance.getValue("sys_ReferenceChrono");
					insert(connection, "INSERT INTO " + table + " VALUES (?, ?, ?, ?)", instance.getId().toLong(), reference,
							root != null ? root : reference == null ? null : reference.replaceAll("\\d+$", ""), chrono != null ? chrono : 0);
				}
			}
			if (!connection.getMetaData().getTables(null, null, "VDP_CHRONO", null).next()) {
				statement.execute("CREATE TABLE vdp_chrono (chrono BIGINT, name VARCHAR(255), project_id BIGINT)");
				for (Object[] chrono : store.getChronos()) {
					insert(connection, "INSERT INTO vdp_chrono VALUES (?, ?, ?)", chrono);
				}
			}
		}
		return connection;
	}

	private static void insert(Connection connection, String sql, Object... values) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}
}

/* Stand-in for the host platform, which is not available here: the host's database, an in-memory H2 database (one per
 * store) holding the host tables that the kit's own SQL reads. The tables of the directory and
 * catalogs (vdoc_user, vdoc_organization, vdp_catalog, and each process catalog's data table, named
 * in vdp_catalog.dataTableName; the storage tables, see storageTables) are written anew from the store on each connection; vdp_chrono is
 * made once from the data file's chronos and then kept as the kit's SQL leaves it. */
package standin;

import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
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
			statement.execute("CREATE TABLE vdoc_user (id BIGINT, login VARCHAR(255), firstName VARCHAR(255), lastName VARCHAR(255), email VARCHAR(255), status INT, "
					+ "manager_id BIGINT, hierarchicalManager_id BIGINT, assistant_id BIGINT)");
			for (User user : store.all(User.class)) {
				insert(connection, "INSERT INTO vdoc_user VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", user.getId().toLong(), user.getLogin(), user.getFirstName(),
						user.getLastName(), user.getEmail(), user.isEnabled() ? 1 : 0, idOf(user.getManager()), idOf(user.getHierarchicalManager()), idOf(user.getAssistant()));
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
			storageTables(connection, statement, store);
			// The operator roles of the process catalogs are properties of them too: a row per role, by name and catalog_id, its dataColumnName its link table.
			statement.execute("ALTER TABLE vdp_property ADD COLUMN catalog_id BIGINT");
			for (com.galtefen.vdp.role.domain.OperatorRole role : store.all(com.galtefen.vdp.role.domain.OperatorRole.class)) {
				insert(connection, "INSERT INTO vdp_property (id, name, dataColumnName, catalog_id) VALUES (?, ?, ?, ?)", role.getId().toLong(), role.getName(),
						"vdp_role_" + role.getId(), role.getCatalog().getId().toLong());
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

	/**
	 * The storage tables: vdp_resource_definition (id, name, dataTableName) and vdp_property (id,
	 * name, parentDefinition_id, dataColumnName) describe them; each table's data table holds a row
	 * per resource (id, sysTitle, sysReference, and a column c_NAME per field holding one value: a
	 * boolean as 1 or 0; a value of another kind, such as a file, is left empty), and each field holding resources of a table has its own link table
	 * (resource_id, link_id), named in its dataColumnName.
	 */
	private static void storageTables(Connection connection, Statement statement, Store store) throws SQLException {
		statement.execute("DROP TABLE IF EXISTS vdp_resource_definition");
		statement.execute("CREATE TABLE vdp_resource_definition (id BIGINT, name VARCHAR(255), dataTableName VARCHAR(255))");
		statement.execute("DROP TABLE IF EXISTS vdp_property");
		statement.execute("CREATE TABLE vdp_property (id BIGINT, name VARCHAR(255), parentDefinition_id BIGINT, dataColumnName VARCHAR(255))");
		for (StorageResourceDefinition definition : store.all(StorageResourceDefinition.class)) {
			String table = "vdp_storage_" + definition.getId();
			insert(connection, "INSERT INTO vdp_resource_definition VALUES (?, ?, ?)", definition.getId().toLong(), definition.getName(), table);
			java.util.Map<String, String> columns = new java.util.LinkedHashMap<>();
			java.util.Map<String, String> links = new java.util.LinkedHashMap<>();
			for (IProperty property : definition.getProperties()) {
				String type = property.getType() == 3 ? "VARCHAR(4000)" : property.getType() == 4 ? "TIMESTAMP" : property.getType() == 12 ? "INT"
						: (property.getType() == 1 || property.getType() == 14) && property.getElementType() == 0 ? "BIGINT"
						: property.getType() == 2 || property.getType() == 13 || property.getType() == 16 ? "DECIMAL(30, 10)" : null;
				String column = "sys_Title".equals(property.getName()) ? "sysTitle" : "sys_Reference".equals(property.getName()) ? "sysReference" : "c_" + property.getName();
				if (type != null) {
					columns.put(property.getName(), column + " " + type);
				}
				else if (property.getType() == 100 && property.getElementType() == 6) {
					links.put(property.getName(), "vdp_link_" + ((com.galtefen.vdoc.core.domain.BaseDomain) property).getId());
				}
				String dataColumn = type != null ? column : links.get(property.getName());
				insert(connection, "INSERT INTO vdp_property VALUES (?, ?, ?, ?)", ((com.galtefen.vdoc.core.domain.BaseDomain) property).getId().toLong(), property.getName(),
						definition.getId().toLong(), dataColumn);
			}
			columns.putIfAbsent("sys_Title", "sysTitle VARCHAR(4000)");
			columns.putIfAbsent("sys_Reference", "sysReference VARCHAR(4000)");
			statement.execute("DROP TABLE IF EXISTS " + table);
			statement.execute("CREATE TABLE " + table + " (id BIGINT, " + String.join(", ", columns.values()) + ")");
			for (String link : links.values()) {
				statement.execute("DROP TABLE IF EXISTS " + link);
				statement.execute("CREATE TABLE " + link + " (resource_id BIGINT, link_id BIGINT)");
			}
			for (ProcessStorageResource resource : store.all(ProcessStorageResource.class, resource -> resource.getDefinition() == definition)) {
				java.util.List<Object> values = new java.util.ArrayList<>();
				values.add(resource.getId().toLong());
				for (String name : columns.keySet()) {
					Object value = resource.getValue(name);
					values.add(value instanceof Boolean ? (Boolean) value ? 1 : 0 : value instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) value).getTime())
							: value instanceof String || value instanceof Number ? value : null);
				}
				insert(connection, "INSERT INTO " + table + " VALUES (" + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")", values.toArray());
				for (java.util.Map.Entry<String, String> link : links.entrySet()) {
					if (resource.getValue(link.getKey()) instanceof java.util.Collection) {
						for (Object linked : (java.util.Collection<?>) resource.getValue(link.getKey())) {
							insert(connection, "INSERT INTO " + link.getValue() + " VALUES (?, ?)", resource.getId().toLong(), ((com.galtefen.vdoc.sdk.interfaces.IResource) linked).getId().toLong());
						}
					}
				}
			}
		}
	}

	/** The id of the user, or null. */
	private static Long idOf(User user) {
		return user == null ? null : user.getId().toLong();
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

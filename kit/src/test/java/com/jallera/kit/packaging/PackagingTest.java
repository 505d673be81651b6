/*
 * Runs the kit's installation tasks by class name with "key=value" parameters over the agents
 * example data, then inspects what they stored through Store.get(). The tasks covered are operator
 * role assignment, project group creation, form component exclusion, import of directory
 * attributes and tables, import of storage rows from a workbook, renaming a component in forms,
 * and creating a JNDI connection. Some tests change the portal configuration or write files under
 * target/example before the run, to reach the version-dependent branch. The last test shows that
 * bad input makes a task throw instead of finishing quietly.
 */
package com.jallera.kit.packaging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.jallera.kit.KitTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Store;

class PackagingTest extends KitTest {

	/**
	 * Joined with a simple class name to form the fully qualified name that run() is given.
	 */
	private static final String PACKAGE = "com.jallera.kit.packaging.";

	@Override
	protected String data() {
		return "../example/agents.json";
	}

	/**
	 * Looks up an operator role by name in Store, where the tasks have just written their changes.
	 */
	private static OperatorRole role(String name) {
		return Store.get().find(OperatorRole.class, name);
	}

	@Test
	void usersJoinEachRoleNamed() throws Exception {
		// Users are separated by ";", and every listed user is added to each named role.
		run(PACKAGE + "AssignOperatorRoles", "organization=DefaultOrganization", "project=Leaves", "catalog=LeaveCatalog", "operatorRoles=Reviewer", "users=jdoe;asmith");
		assertTrue(role("Reviewer").members().include(Store.get().find(User.class, "asmith"), false));
		assertTrue(role("Reviewer").members().include(Store.get().find(User.class, "jdoe"), false));
	}

	@Test
	void rolesNeedTheirOrganization() {
		// Without an organization parameter the task is refused before any role is touched.
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "AssignOperatorRoles", "project=Leaves", "catalog=LeaveCatalog"));
	}

	@Test
	void catalogProfilesAndRolesGetTheirGroups() throws Exception {
		run(PACKAGE + "CreateProjectGroupsExtension", "organization=DefaultOrganization", "project=Leaves", "excludeNames=sys_Readers");
		Group approvers = Store.get().find(Group.class, "LeaveCatalog_Approver");
		// The same Approver group is added both to the operator role and to the sys_Creators
		// profile.
		assertTrue(role("Approver").members().getMembers().contains(approvers));
		assertTrue(Store.get().find(Profile.class, "sys_Creators").members().getMembers().contains(approvers));
		assertNotNull(Store.get().find(Group.class, "LeaveCatalog_sys_Managers"));
		assertEquals(null, Store.get().find(Group.class, "LeaveCatalog_sys_Readers"));
	}

	@Test
	void excludedComponentsLeaveTheConfiguration() throws Exception {
		run(PACKAGE + "FormComponentsExclusion", "kit.form.components=kit.old.*");
		assertArrayEquals(new String[] { "sys.text", "kit.new.map" },
				(String[]) Store.get().find(Configuration.class, Configuration.PORTAL_CONFIGURATION).getProperty("kit.form.components"));
		assertFalse(new File("target/example/war/studio/skin/css/z-form.css").exists());
	}

	@Test
	void olderVersionsOnlyGetTheirGlobalFileBack() throws Exception {
		Store.get().find(Configuration.class, Configuration.PORTAL_CONFIGURATION).putProperty("productVersion", "15.3.0");
		Path custom = Path.of("target/example/storage/custom");
		Files.createDirectories(custom.resolve("global"));
		Files.createDirectories(custom.resolve("resources"));
		Files.writeString(custom.resolve("global/vdoc.kit-global.xml"), "<new/>");
		Files.writeString(custom.resolve("resources/vdoc.kit-global-until15.3.0.xml"), "<old/>");
		run(PACKAGE + "FormComponentsExclusion", "kit.form.components=kit.old.*");
		assertEquals("<old/>", Files.readString(custom.resolve("global/vdoc.kit-global.xml")));
		assertEquals(4, ((String[]) Store.get().find(Configuration.class, Configuration.PORTAL_CONFIGURATION).getProperty("kit.form.components")).length);
	}

	@Test
	void directoryAttributesAndTablesAreImported() throws Exception {
		// Each extra parameter names an attribute and its type, added to the given definition.
		run(PACKAGE + "ImportDirectoryExtendedAttributesExtension", "definition=UserExtendedAttributes", "badge=integer");
		assertEquals(14, Store.get().find(ResourceDefinition.class, "UserExtendedAttributes").getProperty("badge").getType());
		// The column list "name:string;level:integer" is split on ";" into two properties of the
		// new Skills table.
		run(PACKAGE + "ImportDirectoryExtendedTablesExtension", "Skills=name:string;level:integer");
		assertEquals(2, Store.get().find(ResourceDefinition.class, "Skills").getProperties().size());
	}

	@Test
	void packagedWorkbookUpdatesTheStorageRows() throws Exception {
		// The export agent writes the workbook first. The local change to C1 is then overwritten
		// by the import, which brings back "Acme".
		run("com.jallera.kit.agents.ExportResourceToExcelAgent");
		Store.get().find(ProcessResource.class, "C1").setValue("label", "changed");
		run(PACKAGE + "ImportStorageResourcesExtension", "file=customers.xlsx");
		assertEquals("Acme", Store.get().find(ProcessResource.class, "C1").getValue("label"));
	}

	@Test
	void packagedWorkbookIsNamed() {
		// With no file parameter the import throws.
		assertThrows(Exception.class, () -> run(PACKAGE + "ImportStorageResourcesExtension"));
	}

	@Test
	void componentIsRenamedInEveryFormAndTheFormsRecompiled() throws Exception {
		// Only the outer component is renamed: the nested sys.text stays in place and no trace of
		// kit.old.date remains in the stored design.
		run(PACKAGE + "MigrateFormComponentNameExtension", "componentFromName=kit.old.date", "componentToName=sys.date");
		String design = new String(Store.get().find(Form.class, "LeaveForm").getCurrentXml(), StandardCharsets.UTF_8);
		assertTrue(design.contains("<component name=\"sys.date\"><component name=\"sys.text\"/></component>"));
		assertFalse(design.contains("kit.old.date"));
	}

	@Test
	void componentIsKeptWhenItsNewNameIsUnknown() throws Exception {
		// A target name unknown to the forms leaves the old component where it was.
		run(PACKAGE + "MigrateFormComponentNameExtension", "componentFromName=kit.old.date", "componentToName=sys.unknown");
		assertTrue(new String(Store.get().find(Form.class, "LeaveForm").getCurrentXml(), StandardCharsets.UTF_8).contains("kit.old.date"));
	}

	@Test
	void jndiConnectionIsCreatedOnce() throws Exception {
		// The same parameters are run twice. The second run creates no second definition, so
		// exactly one ConnectionDefinition exists afterwards.
		String[] parameters = { "systemName=kitDs", "label=Kit", "categoryName=database", "organizationUri=@{org:DefaultOrganization}", "jndiName=jdbc/kit" };
		run(PACKAGE + "CreateJndiConnectionExtension", parameters);
		assertEquals("jdbc/kit", Store.get().find(ConnectionDefinition.class, "kitDs").getValue("jndiName"));
		run(PACKAGE + "CreateJndiConnectionExtension", parameters);
		assertEquals(1, Store.get().all(ConnectionDefinition.class).size());
	}

	@Test
	void tasksThatFailMakeTheInstallationFail() {
		// An unknown catalog, an unknown project, and an empty jndiName each make the task throw,
		// so the installation is reported as failed.
		assertThrows(Exception.class, () -> run(PACKAGE + "AssignOperatorRoles", "organization=DefaultOrganization", "project=Leaves", "catalog=Nowhere", "operatorRoles=Reviewer", "users=jdoe"));
		assertThrows(Exception.class, () -> run(PACKAGE + "CreateProjectGroupsExtension", "organization=DefaultOrganization", "project=Nowhere"));
		assertThrows(Exception.class, () -> run(PACKAGE + "CreateJndiConnectionExtension", "systemName=kitDs", "label=Kit", "categoryName=database", "organizationUri=@{org:DefaultOrganization}", "jndiName="));
	}
}

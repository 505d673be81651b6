/*
 * Tests the kit's agents by running their classes through the launcher on the agents example data.
 * Some tests use an agent that data defines; others add one with agent(...) and run it as
 * "agent=NAME". They then check the store, the files written under target/example, the lines the
 * launcher printed or the chrono table. The base class deletes target/example before each test, so
 * a test that needs an input file writes it first. A configuration the agent rejects surfaces as
 * an SDKException thrown from run.
 */
package com.jallera.kit.agents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdp.storage.tool.SQL;
import com.jallera.kit.KitTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Store;

class AgentsTest extends KitTest {

	/**
	 * Agent classes of this package are named through this prefix; the chrono agent is in another
	 * package and is named in full.
	 */
	private static final String PACKAGE = "com.jallera.kit.agents.";

	/**
	 * The customers, leave instances, agents and server addresses these tests look up come from
	 * this file.
	 */
	@Override
	protected String data() {
		return "../example/agents.json";
	}

	/**
	 * The resource comes from the shared Store, so a value set on it is the one the next agent run
	 * finds, as the restore tests rely on.
	 */
	private static ProcessResource resource(String name) {
		return Store.get().find(ProcessResource.class, name);
	}

	@Test
	void purgeDeletesTheOldInstancesOfTheStatusOnly() throws Exception {
		// Only LV-1 must be gone while LV-2 and LV-3 remain, and the report counts exactly one
		// deletion in the LeaveRequest container.
		run(PACKAGE + "DeleteWorkflowInstancesAgent");
		assertNull(Store.get().find(ProcessWorkflowInstance.class, "LV-1"));
		assertNotNull(Store.get().find(ProcessWorkflowInstance.class, "LV-2"));
		assertNotNull(Store.get().find(ProcessWorkflowInstance.class, "LV-3"));
		assertTrue(printed("Number of documents deleted on LeaveRequest process: 1"));
	}

	@Test
	void purgeRefusesADayCountThatIsNotAWholeNumber() {
		// lessThanNbOFDays must parse as a whole number; with "thirty" the run must end in
		// SDKException.
		agent("badPurge", PACKAGE + "DeleteWorkflowInstancesAgent", "<configuration><deletion organization='DefaultOrganization' project='Leaves' catalog='LeaveCatalog'"
				+ " workflowContainers='LeaveRequest'><constraint dateField='sys_CreationDate' lessThanNbOFDays='thirty'/></deletion></configuration>");
		assertThrows(SDKException.class, () -> run(PACKAGE + "DeleteWorkflowInstancesAgent", "agent=badPurge"));
	}

	@Test
	void scriptRunsWithTheAgentAndReportsItsErrors() throws Exception {
		// The script agent from the data logs an info line naming its user, and the launcher
		// prints agent logs as "report: LEVEL: text".
		run(PACKAGE + "ExecuteScriptAgent");
		assertTrue(printed("report: info: hello from John Doe"));

		// The script logs before throwing; the thrown "boom" must reach the report as an error
		// line, followed by a stack line (a tab then "at"), and the run must still fail.
		agent("failing", PACKAGE + "ExecuteScriptAgent", "<configuration><script>function execute(agent) { agent.logInfo('before'); throw 'boom'; }</script></configuration>");
		assertThrows(SDKException.class, () -> run(PACKAGE + "ExecuteScriptAgent", "agent=failing"));
		assertTrue(printed("report: error: boom"));
		assertTrue(printed("report: error: \t at "));
	}

	@Test
	void csvExportWritesTheViewRowsAndStampsThem() throws Exception {
		run(PACKAGE + "ExportResourceToCsvAgent");
		List<String> lines = Files.readAllLines(Path.of("target/example/csv/customers.csv"));
		// The expected rows show the ";" separator, a header row, a label column that adds the
		// owner's name in parentheses when there is one (C3 has none), amounts with no trailing
		// zeros, and an empty column for a missing amount.
		assertEquals(List.of("Code;Label;Amount", "C1;Acme (John Doe);12.5", "C2;Globex (Anna Smith);7", "C3;Initech;"), lines);
		// The export also stamps the exported resource with a Date in exportDate; C1 stands as the
		// example.
		assertTrue(resource("C1").getValue("exportDate") instanceof Date);
	}

	@Test
	void csvExportNeedsTheViewOfItsFile() {
		// The file element names no view, so the run must fail and print that the view protocol
		// URI is missing.
		agent("noView", PACKAGE + "ExportResourceToCsvAgent", "<configuration><file name='x.csv' exportfolder='target/example/csv'><resource context='sysadmin'/>"
				+ "<csv/><column name='Code' formula='code'/></file></configuration>");
		assertThrows(SDKException.class, () -> run(PACKAGE + "ExportResourceToCsvAgent", "agent=noView"));
		assertTrue(printed("Unable to get view protocol URI from configuration"));
	}

	@Test
	void csvImportUpdatesByKeyCreatesTheRestAndBacksTheFileUp() throws Exception {
		run(PACKAGE + "ImportResourceFromCsvAgent");
		ProcessResource globex = resource("C2");
		// C2 exists, so the key column makes the import update it in place: the label is replaced
		// and the amount is stored as a float.
		assertEquals("Globex Corporation", globex.getValue("label"));
		assertEquals(8.75f, globex.getValue("amount"));
		// Owners are read by login and resolved to directory users.
		assertEquals("asmith", ((User) globex.getValue("owner")).getLogin());
		// C9 has no name in the data, so it is found by its code among storage resources, which
		// also shows it was created with jdoe as owner.
		ProcessStorageResource hooli = Store.get().first(ProcessStorageResource.class, row -> "C9".equals(row.getValue("code")));
		assertEquals("jdoe", ((User) hooli.getValue("owner")).getLogin());
		// Once read, the file leaves the import folder and is kept under the same name in the
		// backup folder.
		assertFalse(new File("target/example/import/import.csv").exists());
		assertTrue(new File("target/example/backup/import.csv").exists());
	}

	@Test
	void csvImportReplacesAnAttachedFileOfTheSameName() throws Exception {
		Files.writeString(Path.of("target/example/import/files.csv"), "code;file\nC3;report.docx\n");
		Files.writeString(Path.of("target/example/import/report.docx"), "PLAIN-OFFICE 1 WORD\nP New report\n");
		// headersize='1' skips the "code;file" line; column ids are positions in a record, and C3
		// as key picks the customer.
		agent("files", PACKAGE + "ImportResourceFromCsvAgent", "<configuration><file name='files.csv' importfolder='target/example/import' backupfolder='target/example/backup'>"
				+ "<resource destination='" + Store.get().find(com.galtefen.vdp.resource.domain.ResourceDefinition.class, "Customers").getProtocolURI() + "' context='sysadmin'/>"
				+ "<csv headersize='1'/><column id='1' field='code' type='text' key='true'/><column id='2' field='documents' type='file'/></file></configuration>");
		run(PACKAGE + "ImportResourceFromCsvAgent", "agent=files");
		List<?> documents = (List<?>) resource("C3").getValue("documents");
		// The documents list must hold exactly two files, figures.xlsx then report.docx, and the
		// second must carry the text of the new file.
		assertEquals("[dbFile figures.xlsx, dbFile report.docx]", documents.toString());
		assertTrue(new String(((DBFile) documents.get(1)).getInputStream().readAllBytes()).contains("New report"));
	}

	@Test
	void csvImportSkipsAFieldTheTableDoesNotHave() throws Exception {
		// nickname is no field of Customers; run is not wrapped in assertThrows, so the import
		// must go on and only print that the field is skipped.
		agent("unknownField", PACKAGE + "ImportResourceFromCsvAgent", "<configuration><file name='import.csv' importfolder='target/example/import' backupfolder='target/example/backup'>"
				+ "<resource destination='" + Store.get().find(com.galtefen.vdp.resource.domain.ResourceDefinition.class, "Customers").getProtocolURI() + "' context='sysadmin'/>"
				+ "<csv headersize='1'/><column id='1' field='code' type='text' key='true'/><column id='2' field='nickname' type='text'/></file></configuration>");
		run(PACKAGE + "ImportResourceFromCsvAgent", "agent=unknownField");
		assertTrue(printed("Unable to handle field nickname : property does not exist on target definition"));
	}

	@Test
	void xmlExportAndImportRestoreTheResources() throws Exception {
		run(PACKAGE + "ExportResourceToXmlAgent");
		// The export writes each customer as an XML file with a folder of the same name beside it.
		assertTrue(new File("target/example/xml/C2.xml").exists());
		assertTrue(new File("target/example/xml/C2").isDirectory());
		resource("C1").setValue("label", "changed");

		// The import brings back the label "Acme" from C1.xml and removes the file it imported.
		run(PACKAGE + "ImportResourceFromXmlAgent");
		assertEquals("Acme", resource("C1").getValue("label"));
		assertFalse(new File("target/example/xml/C1.xml").exists());
	}

	@Test
	void xmlExportEvaluatesTheOutputPathForEachResource() throws Exception {
		// ${code} in output-path is evaluated per resource, so C3 gets its own folder;
		// output-filename "customer" becomes customer.xml.
		agent("perCode", PACKAGE + "ExportResourceToXmlAgent", "<configuration><project-uri>" + Store.get().find(com.galtefen.vdoc.project.domain.Project.class, "Leaves").getProtocolURI()
				+ "</project-uri><view-uri>" + Store.get().find(com.galtefen.vdp.view.domain.View.class, "AllCustomers").getProtocolURI()
				+ "</view-uri><output-path>target/example/xmlByCode/${code}</output-path><output-filename>customer</output-filename><language>en</language></configuration>");
		run(PACKAGE + "ExportResourceToXmlAgent", "agent=perCode");
		assertTrue(new File("target/example/xmlByCode/C3/customer.xml").exists());
	}

	@Test
	void excelExportAndImportRestoreTheResources() throws Exception {
		run(PACKAGE + "ExportResourceToExcelAgent");
		assertTrue(new File("target/example/excel/customers.xlsx").exists());
		resource("C1").setValue("label", "changed");
		resource("C2").setValue("amount", 99f);

		// The workbook was written before the changes, so the import must set both values back;
		// 7.0f shows the amount returns as a float.
		run(PACKAGE + "ImportResourceFromExcelAgent");
		assertEquals("Acme", resource("C1").getValue("label"));
		assertEquals(7.0f, resource("C2").getValue("amount"));
	}

	@Test
	void siteExportWritesEachPageInItsTopicFolder() throws Exception {
		run(PACKAGE + "ExportSiteToXmlAgent");
		// A page is written in nested folders by topic (news/archive), while home.xml sits at the
		// site folder's root.
		assertTrue(Files.readString(Path.of("target/example/site/intranet/news/archive/old.xml")).contains("Last year's news"));
		assertTrue(new File("target/example/site/intranet/home.xml").exists());
	}

	@Test
	void extractWritesTheConfigurationAndDevelopments() throws Exception {
		run(PACKAGE + "ExtractConfAndDevs");
		// The extraction folders follow project, catalog, container and version; the workflow
		// script, each task's actions and each agent get their own text files.
		String workflow = "target/example/extract/Leaves/LeaveCatalog/LeaveRequest/LeaveRequest_1.0/";
		assertTrue(Files.readString(Path.of(workflow + "workflow - LeaveRequest_1.0.txt")).contains("function onSubmit()"));
		assertTrue(Files.readString(Path.of(workflow + "tasks/TASK - Validate/actions/Accept.txt")).contains("System name       : Accept"));
		assertTrue(new File("target/example/extract/agents/purge.txt").exists());
	}

	@Test
	void oktaSyncBringsOnlyTheUsersUpdatedSinceTheLastSuccess() throws Exception {
		// With the last success from the data, the printed query asks only for users with
		// lastUpdated after that success, 200 at a time: bmartin is updated and cdupont is not
		// created.
		run(PACKAGE + "OktaSynchroDirectoryAgent");
		assertEquals("bob.martin@example.com", Store.get().find(User.class, "bmartin").getEmail());
		assertNull(Store.get().find(User.class, "cdupont"));
		assertTrue(printed("okta stand-in received: GET /api/v1/users?filter=lastUpdated+gt+%222026-11-15T00%3A00%3A00Z%22&limit=200"));
	}

	@Test
	void oktaFullSyncCreatesAndUpdatesEveryUser() throws Exception {
		// Clearing the last success makes the run a full one: cdupont is created in
		// DefaultOrganization and jdoe is updated, down to being disabled.
		Store.get().find(Agent.class, "okta").setLastSuccessDate(null);
		run(PACKAGE + "OktaSynchroDirectoryAgent");
		User jdoe = Store.get().find(User.class, "jdoe");
		assertEquals("j.doe@example.com", jdoe.getEmail());
		assertFalse(jdoe.isEnabled());
		assertEquals("DefaultOrganization", Store.get().find(User.class, "cdupont").getOrganization().getName());
	}

	@Test
	void oktaSyncFailsOnARefusedToken() {
		// The server address comes from the store's list of servers; the token "wrong" is refused
		// there, and the agent must turn that refusal into SDKException.
		agent("badToken", PACKAGE + "OktaSynchroDirectoryAgent", "<configuration><okta-url>" + Store.get().getServerUrls().get("okta")
				+ "</okta-url><token-api-key>wrong</token-api-key></configuration>");
		assertThrows(SDKException.class, () -> run(PACKAGE + "OktaSynchroDirectoryAgent", "agent=badToken"));
	}

	@Test
	void spreadSyncCreatesCustomersThenUpdatesThem() throws Exception {
		// The first run creates the remote customers and keeps each remote id in the user's
		// spreadId attribute (1 for jdoe). The remote record carries the name, the email, enabled
		// as "1" and a custom field.
		run(PACKAGE + "SpreadSynchroAgent");
		User jdoe = Store.get().find(User.class, "jdoe");
		assertEquals("1", jdoe.getExtendedAttributes().getValue("spreadId"));
		assertTrue(printed("spread stand-in holds: {\"name\":\"Anna Smith\",\"email\":\"anna.smith@example.com\",\"enabled\":\"1\",\"custom_fields\":{\"cf9\":\"Finance\"},\"id\":\"2\"}"));

		// On the second run the stored id 1 leads to a PUT on /customers/1.
		run(PACKAGE + "SpreadSynchroAgent");
		assertTrue(printed("spread stand-in received: PUT /customers/1"));
	}

	@Test
	void chronoResyncTakesTheLargestChronoOfEachRadical() throws Exception {
		run("com.jallera.kit.extensions.agents.UpdateChronoAgent");
		try (Connection connection = SQL.getConnection();
				ResultSet chronos = connection.createStatement().executeQuery("select name, chrono from vdp_chrono order by name")) {
			StringBuilder rows = new StringBuilder();
			while (chronos.next()) {
				rows.append(chronos.getString(1)).append(chronos.getLong(2)).append(' ');
			}
			// Sorted by name, each radical must hold the largest number found for it: 7 for LV-
			// and 12 for NEW-, while OLD- holds 0.
			assertEquals("LV-7 NEW-12 OLD-0 ", rows.toString());
		}
	}

	@Test
	void purgeNeedsTheAgeConstraintOfEachDeletion() {
		// The first deletion has both constraints and the second only a status; the run must fail,
		// and LV-3 must still exist afterwards.
		agent("twoPurges", PACKAGE + "DeleteWorkflowInstancesAgent", "<configuration><deletion organization='DefaultOrganization' project='Leaves' catalog='LeaveCatalog'"
				+ " workflowContainers='LeaveRequest'><constraint status='TERMINATED'/><constraint dateField='sys_CreationDate' lessThanNbOFDays='30'/></deletion>"
				+ "<deletion organization='DefaultOrganization' project='Leaves' catalog='LeaveCatalog' workflowContainers='LeaveRequest'><constraint status='STARTED'/></deletion></configuration>");
		assertThrows(SDKException.class, () -> run(PACKAGE + "DeleteWorkflowInstancesAgent", "agent=twoPurges"));
		assertNotNull(Store.get().find(ProcessWorkflowInstance.class, "LV-3"));
	}

	@Test
	void csvImportGoesOnAfterARecordTooShortForItsKey() throws Exception {
		// The record "Hooli" has no second column and so no key; the import must skip it and still
		// update C3 from the next record.
		Files.writeString(Path.of("target/example/import/short.csv"), "label;code\nHooli\nInitech Corporation;C3\n");
		agent("short", PACKAGE + "ImportResourceFromCsvAgent", "<configuration><file name='short.csv' importfolder='target/example/import' backupfolder='target/example/backup'>"
				+ "<resource destination='" + Store.get().find(com.galtefen.vdp.resource.domain.ResourceDefinition.class, "Customers").getProtocolURI() + "' context='sysadmin'/>"
				+ "<csv headersize='1'/><column id='1' field='label' type='text'/><column id='2' field='code' type='text' key='true'/></file></configuration>");
		run(PACKAGE + "ImportResourceFromCsvAgent", "agent=short");
		assertEquals("Initech Corporation", resource("C3").getValue("label"));
	}

	@Test
	void xmlImportKeepsAFileThatFailedToImport() throws Exception {
		// target/example is deleted before each test, so the folder is created first; the file
		// that cannot be parsed must stay in place, unlike an imported file.
		Files.createDirectories(Path.of("target/example/xml"));
		Files.writeString(Path.of("target/example/xml/broken.xml"), "<resource");
		run(PACKAGE + "ImportResourceFromXmlAgent");
		assertTrue(new File("target/example/xml/broken.xml").exists());
	}

	@Test
	void excelImportKeepsTheLabelAndTypeOfExternalElements() throws Exception {
		com.galtefen.vdp.resource.domain.ResourceDefinition customers = Store.get().find(com.galtefen.vdp.resource.domain.ResourceDefinition.class, "Customers");
		// Customers gets a tags property of type externals while the test runs; the export must
		// then carry C1's element, key, label and type, which the import restores after the value
		// is cleared.
		customers.addProperty(new com.galtefen.vdp.resource.domain.Property("tags", customers, "externals"));
		resource("C1").setValue("tags", List.of(new ExternalElement("k1", "Key one", "t1")));
		resource("C2").setValue("tags", List.of());
		resource("C3").setValue("tags", List.of());
		run(PACKAGE + "ExportResourceToExcelAgent");
		resource("C1").setValue("tags", null);

		run(PACKAGE + "ImportResourceFromExcelAgent");
		// toString of an external element shows key|label|type.
		assertEquals("[k1|Key one|t1]", resource("C1").getValue("tags").toString());
	}

	@Test
	void chronoResyncSkipsAPrefixOfSeveralCharacters() throws Exception {
		// The references become NEW::12 and NEW::9, so the radical is the several-character prefix
		// "NEW::".
		resource("NEW-12").setValue("sys_Reference", "NEW::12");
		resource("NEW-9").setValue("sys_Reference", "NEW::9");
		agent("longPrefix", "com.jallera.kit.extensions.agents.UpdateChronoAgent", "<configuration><workflowContainer-uri>"
				+ Store.get().find(com.galtefen.vdp.workflow.domain.WorkflowContainer.class, "LeaveRequest").getProtocolURI()
				+ "</workflowContainer-uri><chrono-prefix>::</chrono-prefix></configuration>");
		// With chrono-prefix "::" the agent must still write the row "NEW::" and store 12, the
		// larger of the two numbers.
		run("com.jallera.kit.extensions.agents.UpdateChronoAgent", "agent=longPrefix");
		try (Connection connection = SQL.getConnection();
				ResultSet chronos = connection.createStatement().executeQuery("select chrono from vdp_chrono where name = 'NEW::'")) {
			assertTrue(chronos.next());
			assertEquals(12, chronos.getLong(1));
		}
	}
}

/*
 * Runs the connection-definition protocol URI class and the FTP and SFTP connection classes
 * through the KitTest harness on the controllers data set, then checks each run's result and the
 * host report text. A correct definition must give true and a report line listing the remote
 * /reports folder, while each "Wrong" definition must give false.
 */
package com.jallera.kit.connections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallera.kit.KitTest;

import org.junit.jupiter.api.Test;

/** The connection-definition protocol URI and the FTP and SFTP connection types, on servers on 127.0.0.1. */
class ConnectionsTest extends KitTest {

	@Override
	protected String data() {
		// Relative path of the data set the harness loads; every connection name used below is
		// defined there.
		return "../example/controllers.json";
	}

	@Test
	void connectionDefinitionIsFoundByIdAndByName() throws Exception {
		run("com.jallera.kit.protocols.ExtendedConnectionDefinitionProtocolUri", "connection:SuppliersDB");
		// The short and the long suffix lookups must both resolve to the same definition, which
		// the report marks with "(the same)".
		assertTrue(host.getReport().contains("by short suffix: connectionDefinition SuppliersDB (the same)"));
		assertTrue(host.getReport().contains("by long suffix: connectionDefinition SuppliersDB (the same)"));
	}

	@Test
	void ftpConnectionListsTheServersFolder() throws Exception {
		assertEquals(true, run("com.jallera.kit.connections.FtpConnection", "connection:ReportsFTP"));
		assertTrue(host.getReport().contains("listing of /reports: [february.txt, january.txt]"));
		assertEquals(false, run("com.jallera.kit.connections.FtpConnection", "connection:ReportsFTPWrong"));
	}

	@Test
	void sftpConnectionListsTheServersFolder() throws Exception {
		assertEquals(true, run("com.jallera.kit.connections.SftpConnection", "connection:ReportsSFTP"));
		assertTrue(host.getReport().contains("listing of /reports: [march.txt]"));
		assertEquals(false, run("com.jallera.kit.connections.SftpConnection", "connection:ReportsSFTPWrong"));
	}
}

/*
 * Drives the portal contact search against the contacts JSON: set steps fill the form,
 * click:search runs the query, and the printed lines show the label, the result rows or a
 * navigation. Several matches are listed as name and email rows, while a single match navigates
 * straight to the contact card. Changes to the directory's configuration XML change what the
 * search can show.
 */
package com.jallera.kit.ui.providers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdp.catalog.domain.Catalog;
import com.jallera.kit.KitTest;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import standin.Store;

/** The portal's contact search: its form from the directory's configuration, the contacts its query finds. */
class ContactSearchTest extends KitTest {

	@Override
	protected String data() {
		return "../example/contacts.json";
	}

	@Test
	void contactsAreFoundByNameAndOrganization() throws Exception {
		// Filtering on "Du" within one organization keeps only the Sales contact and drops the
		// other "Du" name.
		run("com.jallera.kit.ui.providers.groups.PortalContactSearchGroupProvider", "set:lastName=Du", "set:organization=org:Sales", "click:search");
		assertTrue(printed("label \"Find a contact\""));
		assertTrue(printed("Claire Dupont | cdupont@example.com"));
		assertFalse(printed("Durand"));
	}

	@Test
	void aNameMatchingTwoUsersListsBoth() throws Exception {
		run("com.jallera.kit.ui.providers.groups.PortalContactSearchGroupProvider", "set:lastName=Du", "click:search");
		assertTrue(printed("Claire Dupont | cdupont@example.com"));
		assertTrue(printed("Paul Durand | pdurand@example.com"));
	}

	@Test
	void aSingleMatchOpensTheContactCard() throws Exception {
		run("com.jallera.kit.ui.providers.groups.PortalContactSearchGroupProvider", "set:lastName=Do", "click:search");
		assertTrue(printed("navigated to VDocKitPortalContact/display"));
	}

	@Test
	void anUnderscoreInTheNameMatchesItselfOnly() throws Exception {
		// The underscore is matched literally rather than as a one-character wildcard, so "D_"
		// finds nobody and nothing navigates.
		run("com.jallera.kit.ui.providers.groups.PortalContactSearchGroupProvider", "set:lastName=D_", "click:search");
		assertFalse(printed("Dupont") || printed("Durand") || printed("navigated to"));
	}

	@Test
	void aSearchWithoutAViewConfigurationSaysSo() throws Exception {
		Catalog directory = Store.get().find(Catalog.class, "sys_Directory");
		// Stripping the view element from the directory's configuration makes the search put an
		// error on the page instead of listing rows.
		directory.setConfigurationDefinitionXML(new String(directory.getConfigurationDefinitionXML(), StandardCharsets.UTF_8).replaceAll("<view .*</view>", "").getBytes(StandardCharsets.UTF_8));
		run("com.jallera.kit.ui.providers.groups.PortalContactSearchGroupProvider", "set:lastName=Du", "click:search");
		assertTrue(printed("page: error: invalid view columns"));
	}
}

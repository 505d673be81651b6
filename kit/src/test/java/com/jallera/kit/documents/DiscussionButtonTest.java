/*
 * Asks the discussion button behaviour factory whether the button shows on an instance, and reads
 * the title and description it prints. property() writes a setting under PREFIX into the portal
 * configuration, where later runs in the same test read it. The include and exclude lists, the
 * display condition and the TEAM connection each decide in turn whether the button is hidden.
 */
package com.jallera.kit.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.sdk.Modules;
import com.jallera.kit.KitTest;

import org.junit.jupiter.api.Test;

import standin.Store;

/** The behaviour of the workplace's discussion button, as the workplace asks for it. */
class DiscussionButtonTest extends KitTest {

	private static final String FACTORY = "com.jallera.kit.ui.extensions.button.DefaultTeamDiscussionButtonBehaviorFactory";
	private static final String PREFIX = "vdoc.kit.behaviors.discussion.button.";

	@Override
	protected String data() {
		return "../example/documents.json";
	}

	/**
	 * A setting stays for the rest of the test, so each step of the hiding test resets the one it
	 * changed before testing the next.
	 */
	private static void property(String name, String value) {
		((Configuration) Modules.getPortalModule().getConfiguration()).putProperty(PREFIX + name, value);
	}

	@Test
	void shownOnIncludedContainersWithTitleAndDescription() throws Exception {
		assertEquals(true, run(FACTORY, "instance:PU-1"));
		// The title reads the container's label, which the data file gives ("Office purchase").
		assertTrue(printed("title: Office purchase P-12"));
		assertTrue(printed("description: Discussion about P-12, see http://localhost/portal/document?uri="));
		assertTrue(printed(" : Office pens"));
		// The contract instance is not in an included container, so the factory answers false.
		assertEquals(false, run(FACTORY, "instance:CT-1"));
	}

	@Test
	void hiddenByExcludeAllByAFalseConditionOrWithoutTeamConnection() throws Exception {
		// With an empty include list and Contract excluded, purchases still show the button; *
		// excludes every container.
		property("workflow-containers-to-include", "");
		property("workflow-containers-to-exclude", "Contract");
		assertEquals(true, run(FACTORY, "instance:PU-1"));
		assertEquals(false, run(FACTORY, "instance:CT-1"));
		property("workflow-containers-to-exclude", "*");
		assertEquals(false, run(FACTORY, "instance:PU-1"));
		property("workflow-containers-to-exclude", "");
		property("display-condition", "false");
		assertEquals(false, run(FACTORY, "instance:PU-1"));
		property("display-condition", "");
		// Removing the TEAM connection definition hides the button even with no other setting.
		Store.get().remove(Store.get().find(ConnectionDefinition.class, "TEAM"));
		assertEquals(false, run(FACTORY, "instance:PU-1"));
	}
}

/*
 * Drives the document item selector with a script of browse, up and pick words, and reads the rows
 * it prints. selectable-level=3 limits picks to one depth, and picking a row at another depth
 * throws IllegalArgumentException. When the selector opens on an instance field, it takes the
 * connection and scope of that field's component. The picked item is stored in the field, with its
 * path joined by @@.
 */
package com.jallera.kit.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.sdk.impl.ProcessResource;

import com.jallera.kit.KitTest;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.KitHost;
import standin.Store;

/** The selector of document items, as a field's selector opens it. */
class ItemSelectorTest extends KitTest {

	private static final String SELECTOR = "com.jallera.kit.ui.providers.views.WellavanDocumentItemSelectorProvider";

	@Override
	protected String data() {
		return "../example/documents.json";
	}

	@Test
	void selectorBrowsesTheFoldersAndStoresThePickedBinder() throws Exception {
		// Browses down to Europe, goes up and back down, then picks an item; the stored item's
		// system path lists the folders below the library, joined by @@.
		run(SELECTOR, "connection-name=GED", "selectable-level=3", "object=instance:PU-2", "field=Folder", "browse:Contracts", "browse:Clients", "browse:Europe", "up",
				"browse:Europe", "pick:ACME");
		assertTrue(printed("library Contracts (12): Contracts | Signed contracts | Library | null | Contracts (opens by label) (hidden: checkbox)"));
		assertTrue(printed("item Europe (3): Europe | null | Shelf | image images/icons/small/folder.png | Clients/Europe (opens by label) (hidden: checkbox)"));
		assertTrue(printed("picked item ACME (4) (uri://wellavanDocumentItem/GED/12/4)"));
		assertEquals("Clients@@Europe@@ACME", ((org.wellavan.document.common.beans.ExtendedWellavanDocumentItem) Store.get().find(ProcessResource.class, "PU-2").getValue("Folder")).getSystemPath());
	}

	@Test
	void anItemUriNamesTheSelectorsScopeAndTheComponentsValue() throws Exception {
		// A scope URI opens the selector inside that item, so that item's children are listed. An
		// item URI set on the component becomes the field's stored item.
		run(SELECTOR, "connection-name=GED", "selectable-level=3", "scope=uri://wellavanDocumentItem/GED/12/3");
		assertTrue(printed("item ACME (4): ACME"));
		run("com.jallera.kit.ui.form.components.SingleWellavanDocumentObjectSelectorComponent", "instance:PU-2", "set:uri://wellavanDocumentItem/GED/12/4");
		assertTrue(printed("stored value of Folder: item ACME (4)"));
	}

	@Test
	void selectorOnAFieldTakesTheConnectionOfItsComponent() throws Exception {
		// With no connection-name given, the selector uses the connection of the Folder field's
		// component.
		run(SELECTOR, "object=instance:PU-2", "field=Folder", "browse:Contracts");
		assertTrue(printed("item Clients (2): Clients"));
	}

	@Test
	void selectorOnAFieldTakesTheScopeOfItsComponent() throws Exception {
		// Writes a copy of the data file in which the Folder component has a scope, then closes
		// the host and starts a new one on the copy, so the run reads the scoped component.
		Path scoped = Path.of("target/scoped.json");
		Files.writeString(scoped, Files.readString(Path.of(data())).replace("externalConnection=\\\"connection:GED\\\"/>",
				"externalConnection=\\\"connection:GED\\\" scope=\\\"uri://wellavanDocumentItem/GED/12/3\\\"/>"));
		host.close();
		host = new KitHost(scoped);
		run(SELECTOR, "object=instance:PU-2", "field=Folder");
		assertTrue(printed("item ACME (4): ACME"));
	}

	@Test
	void selectorRefusesARowOfAnotherLevel() {
		// Clients is not at the selectable level, so picking it is refused.
		assertThrows(IllegalArgumentException.class,
				() -> run(SELECTOR, "connection-name=GED", "selectable-level=3", "object=instance:PU-2", "field=Folder", "browse:Contracts", "pick:Clients"));
	}
}

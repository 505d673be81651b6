package com.jallera.kit.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.jallera.kit.KitTest;

import org.junit.jupiter.api.Test;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentItem;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentLibrary;

/** The protocol URIs of the document libraries and items, both ways. */
class ProtocolUriTest extends KitTest {

	/**
	 * Joined with a simple class name to form the fully qualified name that run() is given.
	 */
	private static final String PROTOCOLS = "com.jallera.kit.protocols.";

	@Override
	protected String data() {
		return "../example/documents.json";
	}

	@Test
	void libraryFoundByShortAndLongSuffix() throws Exception {
		// The short form "GED/12" names the library by connection and id, and the printed lines
		// show that the long suffix uses the label "Contracts" instead.
		ExtendedWellavanDocumentLibrary library = (ExtendedWellavanDocumentLibrary) run(PROTOCOLS + "ExtendedWellavanDocumentLibraryProtocolUri", "uri://wellavanDocumentLibrary/GED/12");
		assertEquals("Contracts", library.getName());
		assertTrue(printed("short suffix: GED/12, long suffix: Contracts, label: Contracts, parent: connectionDefinition GED"));
		assertTrue(printed("by long suffix: library Contracts (12)"));
		// Round trip: the URI built with the long suffix must lead ProtocolURIHelper back to a
		// library equal to the one found by the short suffix.
		assertEquals(library, ProtocolURIHelper.getObject(library.getProtocolURI(true)));
		// An extra path segment after the library id matches no library, so the lookup gives null
		// instead of throwing.
		assertNull(run(PROTOCOLS + "ExtendedWellavanDocumentLibraryProtocolUri", "uri:uri://wellavanDocumentLibrary/GED/12/x"));
	}

	@Test
	void itemFoundByShortAndLongSuffixInAKnownLibraryOnly() throws Exception {
		ExtendedWellavanDocumentItem item = (ExtendedWellavanDocumentItem) run(PROTOCOLS + "ExtendedWellavanDocumentItemProtocolUri", "uri://wellavanDocumentItem/GED/12/4");
		assertEquals("Clients@@Europe@@ACME", item.getSystemPath());
		assertTrue(printed("by long suffix: item ACME (4)"));
		assertEquals(item, ProtocolURIHelper.getObject(item.getProtocolURI(true)));
		// Library 99 is not in the data, so the item is not found even though an item 4 exists
		// under library 12.
		assertNull(run(PROTOCOLS + "ExtendedWellavanDocumentItemProtocolUri", "uri:uri://wellavanDocumentItem/GED/99/4"));
	}
}

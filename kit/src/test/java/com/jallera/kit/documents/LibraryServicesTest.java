/*
 * Runs the create-file and get-elements connector services, and their editors, against the
 * document server of the GED connection, then inspects its folder tree through folder().
 * Create-file uploads each attachment with its metadata under the folder path from the parent
 * element value, and on rollback erases what it uploaded. Get-elements prints the children of a
 * folder or of the library's top level. The editors show or hide sheet entries according to the
 * parent element choice.
 */
package com.jallera.kit.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.jallera.kit.KitTest;
import com.wellavan.document.client.DocumentServer;

import org.junit.jupiter.api.Test;

/** The create-file and get-elements services on the document server of the GED connection. */
class LibraryServicesTest extends KitTest {

	private static final String CREATE = "com.jallera.kit.connectors.services.md.CreateFileService";
	private static final String LIST = "com.jallera.kit.connectors.services.md.GetElementsService";

	@Override
	protected String data() {
		return "../example/documents.json";
	}

	/**
	 * Walks library 12 of the GED server from its root through each named child; when the last
	 * name is missing the result is null, which the empty-name test relies on.
	 */
	private static DocumentServer.Node folder(String... names) {
		DocumentServer.Node node = DocumentServer.named("GED", null).library(12).root;
		for (String name : names) {
			node = node.child(name);
		}
		return node;
	}

	@Test
	void uploadsTheAttachmentsWithTheirMetadataAndRemovesThemOnRollback() throws Exception {
		// On commit the quote is stored under the instance's folder path plus a P-12 folder, with
		// the title and client fields as metadata; that folder then holds two files.
		run(CREATE, "instance:PU-1", "connection=GED", "transaction=commit");
		DocumentServer.Node quote = folder("Clients", "Europe", "ACME", "P-12", "quote.pdf");
		assertEquals("%PDF quote for office pens", new String(quote.content));
		assertEquals("{General.Title=Office pens, General.Client=ACME}", quote.metadata.toString());
		assertEquals(2, folder("Clients", "Europe", "ACME", "P-12").children.size());
		// The parent value ${Folder}@@ followed by a name expands the Folder field and appends one
		// more folder. After rollback only that folder's existing files remain, and the uploaded
		// file is reported erased.
		run(CREATE, "instance:PU-1", "connection=GED", "transaction=rollback", "fldParentElementValue=${Folder}@@2026");
		assertEquals("[x.pdf, y.pdf]", folder("Clients", "Europe", "ACME", "2026").children.stream().map(node -> node.name).toList().toString());
		assertTrue(printed("erased Contracts/Clients/Europe/ACME/2026/spec.pdf"));
	}

	@Test
	void createFileRefusesAnUnknownLibraryNoAttachmentOrAnEmptyFolderName() {
		// Each refusal is an SDKException whose message names the cause: a library id the server
		// lacks, an instance with no attachments, or an empty segment between @@ separators, in
		// which case no folder is created.
		SDKException error = assertThrows(SDKException.class, () -> run(CREATE, "instance:PU-1", "connection=GED", "fldLibrarySelector=uri://wellavanDocumentLibrary/GED/99"));
		assertTrue(error.getMessage().contains("No library found"));
		error = assertThrows(SDKException.class, () -> run(CREATE, "instance:PU-2", "connection=GED"));
		assertTrue(error.getMessage().contains("attachmentsEmpty"));
		error = assertThrows(SDKException.class, () -> run(CREATE, "instance:PU-1", "connection=GED", "fldParentElementValue=Clients@@@@X"));
		assertTrue(error.getMessage().contains("empty.name"));
		assertEquals(null, folder("Clients", "X"));
	}

	@Test
	void listsAFoldersChildrenOrTheLibrarysTopLevel() throws Exception {
		// Without a choice the service lists the instance's folder; the topLevel connector lists
		// the library's first level instead.
		run(LIST, "instance:PU-1", "connection=GED");
		assertTrue(printed("output elementProtocolURIs = [item x.pdf (6)=x.pdf, item y.pdf (7)=y.pdf]"));
		run(LIST, "instance:PU-1", "connection=GED", "connector=topLevel");
		assertTrue(printed("output elementProtocolURIs = [item Clients (2)=Clients, item Suppliers (8)=Suppliers]"));
	}

	@Test
	void listsTheFolderOfAPathAndCreatesItsMissingFolder() throws Exception {
		// With fromValue, the path is read from the value field using / separators. A missing
		// folder is created empty and lists no elements.
		run(LIST, "instance:PU-1", "connection=GED", "fldParentElementChoices=fromValue", "fldParentElementValue=Clients/Europe");
		assertTrue(printed("output elementProtocolURIs = [item ACME (4)=ACME]"));
		run(LIST, "instance:PU-1", "connection=GED", "fldParentElementChoices=fromValue", "fldParentElementValue=Clients/Asia");
		assertTrue(printed("output elementProtocolURIs = []"));
		assertEquals(0, folder("Clients", "Asia").children.size());
	}

	@Test
	void editorShowsTheEntriesOfTheChoiceAndScopesTheParentSelectorToTheLibrary() throws Exception {
		// The editor fills the parent selector with the connector's saved item, scoped to its
		// library, and shows the selector rather than the value field. With no library and
		// fromValue, the selector is empty and the library selector shows.
		run(LIST + "Editor", "workflow:Purchase_1.0", "connector=listFolder", "connection=GED");
		assertTrue(printed("SelectorField fldParentElementSelector = item 2026 (5) {connection-name=GED, scope=library Contracts (12)}"));
		assertTrue(printed("sheet entry fldParentElementSelector shown") && printed("sheet entry fldParentElementValue hidden"));
		run(LIST + "Editor", "workflow:Purchase_1.0", "connector=listFolder", "connection=GED", "fldLibrarySelector=null", "fldParentElementChoices=fromValue");
		assertTrue(printed("SelectorField fldParentElementSelector = null") && printed("sheet entry fldLibrarySelector shown"));
	}

	@Test
	void editorsLoadBeforeTheParentElementChoiceIsMade() throws Exception {
		// Null choices, with or without a library, must not stop either editor from loading.
		run(LIST + "Editor", "workflow:Purchase_1.0", "connector=listFolder", "connection=GED", "fldLibrarySelector=null", "fldParentElementChoices=null");
		run(LIST + "Editor", "workflow:Purchase_1.0", "connector=listFolder", "connection=GED", "fldParentElementChoices=null");
		run(CREATE + "Editor", "workflow:Purchase_1.0", "connector=uploadEditor", "connection=GED", "fldParentElementChoices=null");
		assertTrue(printed("GetElementsServiceEditor loaded: true") && printed("CreateFileServiceEditor loaded: true"));
	}
}

/*
 * Runs the database, process document and file selectors on document R-1 of the selectors JSON.
 * Each test scripts browse, pick, delete and save steps, then checks the links printed for each
 * pick and what lands in the field. value reads a field of R-1 from the store. names maps a
 * collection field to each item's code, or to its name when it has no code, and sorts the result
 * so the order of picks does not matter.
 */
package com.jallera.kit.ui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.jallera.kit.KitTest;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Store;

/** The browsers and selectors of the kit that show their picks in a view embedded in the form: database rows, process documents, library files. */
class SelectorsTest extends KitTest {

	private static final String COMPONENTS = "com.jallera.kit.ui.form.components.";

	@Override
	protected String data() {
		return "../example/selectors.json";
	}

	private static Object value(String field) {
		return Store.get().find(ProcessResource.class, "R-1").getValue(field);
	}

	private static List<Object> names(String field) {
		return ((Collection<?>) value(field)).stream().map(item -> ((IResource) item).getValue("code") != null ? ((IResource) item).getValue("code") : ((IResource) item).getName())
				.sorted().collect(Collectors.toList());
	}

	@Test
	void multipleDatabaseBrowserKeepsEachRowOnceAndDeletes() throws Exception {
		// Picking rows 1 and 2, then row 2 again, still leaves two suppliers, since a repeated
		// pick adds nothing. delete:1 then removes the first listed row, leaving one.
		run(COMPONENTS + "MultipleDatabaseBrowserComponent", "instance:R-1", "browse", "pick:1,2", "browse", "pick:2", "save");
		assertEquals(List.of("S1", "S2"), names("suppliers"));
		assertTrue(printed("href=\"http://localhost:8080/portal/suppliers/S2\" target=\"_blank\">Nantes</a>"));
		run(COMPONENTS + "MultipleDatabaseBrowserComponent", "instance:R-1", "delete:1", "save");
		assertEquals(1, names("suppliers").size());
	}

	@Test
	void singleDatabaseBrowserHoldsOneRowUntilDeleted() throws Exception {
		// The single browser stores the picked row as one resource, and deleting its only line
		// sets the field to null.
		run(COMPONENTS + "SingleDatabaseBrowserComponent", "instance:R-1", "browse", "pick:1", "save");
		assertEquals("S1", ((IResource) value("supplier")).getValue("code"));
		assertTrue(printed("href=\"http://localhost:8080/portal/suppliers/S1\""));
		run(COMPONENTS + "SingleDatabaseBrowserComponent", "instance:R-1", "delete:1", "save");
		assertNull(value("supplier"));
	}

	@Test
	void multipleProcessDocumentSelectorOffersTheViewsDocuments() throws Exception {
		// Picks count positions in the browse view, which lists P-3 second, so pick:1,2 yields P-1
		// and P-3.
		run(COMPONENTS + "MultipleIWorkflowInstanceSelectorComponent", "instance:R-1", "field=purchases", "browse", "pick:1,2", "save");
		assertTrue(printed("1. workflowInstance P-1") && printed("2. workflowInstance P-3"));
		assertEquals(List.of("P-1", "P-3"), names("purchases"));
		assertTrue(printed(">P-3</a> | 2026-05-03 10:00:00 |  | Open"));
	}

	@Test
	void processDocumentSelectorRefusesAnUnknownView() {
		// A field whose configured view does not exist fails while the component is built, and the
		// message is checked word for word.
		IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
				() -> run(COMPONENTS + "MultipleIWorkflowInstanceSelectorComponent", "instance:R-1", "field=badPurchases"));
		assertEquals("The 'view' object should not be null!", error.getMessage());
	}

	@Test
	void processDocumentSelectorEditorOffersTheViewsOfTheChosenContainer() throws Exception {
		// Choosing the Requests container fills one view list with its Open view and leaves the
		// other empty.
		run(COMPONENTS + "MultipleIWorkflowInstanceSelectorComponentEditor", "instance:R-1", "component=purchases", "set:workflowContainer=container:Requests");
		assertTrue(printed("text viewName = \"Open\" options [Open=Open]"));
		assertTrue(printed("text viewName = null options []"));
	}

	@Test
	void singleProcessDocumentSelectorPicksAndDeletes() throws Exception {
		run(COMPONENTS + "SingleIWorkflowInstanceSelectorComponent", "instance:R-1", "browse", "pick:2", "save");
		assertEquals("P-3", ((IResource) value("purchase")).getName());
		run(COMPONENTS + "SingleIWorkflowInstanceSelectorComponent", "instance:R-1", "delete:1", "save");
		assertNull(value("purchase"));
	}

	@Test
	void fileSelectorLinksThePickedFileAndDeletes() throws Exception {
		// After the file link come a null column, the author's display name and the size in bytes.
		run(COMPONENTS + "SingleIFileSelectorComponent", "instance:R-1", "browse", "pick:1", "save");
		assertEquals("report.pdf", ((IResource) value("spec")).getName());
		assertTrue(printed("/resources/file/") && printed("/report.pdf\" target=\"_blank\">report.pdf</a> | null | John Doe | 18 bytes"));
		run(COMPONENTS + "SingleIFileSelectorComponent", "instance:R-1", "delete:1", "save");
		assertNull(value("spec"));
	}

	@Test
	void fileSelectorAlertsWhenTheFileMayNotBeDownloaded() throws Exception {
		// The third file may not be downloaded, so its link is a script alert instead of a file
		// URL.
		run(COMPONENTS + "SingleIFileSelectorComponent", "instance:R-1", "browse", "pick:3");
		assertTrue(printed("href=\"javascript:alert('You may not download this file')\">minutes.pdf</a>"));
	}
}

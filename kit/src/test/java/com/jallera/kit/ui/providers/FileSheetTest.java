/*
 * Drives the file information sheet provider through the kit's launcher against the providers
 * example data, then checks the report lines that run printed and, in the save case, the stored
 * file itself. Each run names the provider class, the file, the screen, and then the set and save
 * steps in the order they are applied.
 */
package com.jallera.kit.ui.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.sdk.impl.PortalFile;
import com.jallera.kit.KitTest;

import org.junit.jupiter.api.Test;

import standin.Store;

/** A library file's information sheet. */
class FileSheetTest extends KitTest {

	@Override
	protected String data() {
		// This data file is shared with ProvidersTest and WizardsTest, so editing it changes their
		// expectations too.
		return "../example/providers.json";
	}

	@Test
	void theSheetShowsTheFileAndSavesItsNameAndDescription() throws Exception {
		run("com.jallera.kit.ui.providers.sheets.FileInformationSheetProvider", "file=minutes.txt", "screen=FileInformationSheet", "set:name=board.txt",
				"set:description=Board", "save");
		assertTrue(printed("field associatedFile = \"minutes.txt\""));
		assertTrue(printed("field creator = \"John Doe\""));
		assertTrue(printed("save returned true"));
		// The save renamed the file, so it is looked up under its new name board.txt. Finding it
		// there with the description Board shows that both set steps were written before save
		// returned true.
		assertEquals("Board", Store.get().find(PortalFile.class, "board.txt").getDescription());
	}

	@Test
	void theSheetShowsTheAttributesOfTheFileDefinitionItsCategoriesAndItsLock() throws Exception {
		run("com.jallera.kit.ui.providers.sheets.FileInformationSheetProvider", "file=minutes.txt", "screen=FileInformationSheet", "set:documentType=Report");
		assertTrue(printed("float budget = 1200.5"));
		assertTrue(printed("html <a target=\"_blank\" href=\"https://intranet.example/board\">"));
		assertTrue(printed("selector categoriesFilter = [category Board, category Finance]"));
		assertTrue(printed("text author = null"));
		// A second run on another file, with no set steps, is enough to print the lock line of a
		// file that is locked.
		run("com.jallera.kit.ui.providers.sheets.FileInformationSheetProvider", "file=agenda.txt", "screen=FileInformationSheet");
		assertTrue(printed("Locked by Anna Smith"));
	}

	@Test
	void theSheetOpenedWithoutAFileSaysSo() throws Exception {
		run("com.jallera.kit.ui.providers.sheets.FileInformationSheetProvider", "screen=FileInformationSheet");
		// Without a file= word the sheet raises a page alert instead of showing fields, and the
		// alert text is matched exactly as printed.
		assertTrue(printed("page: alert: TODO PAS FILE"));
	}
}

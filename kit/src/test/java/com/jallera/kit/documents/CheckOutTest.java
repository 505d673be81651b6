/*
 * Runs the check-out-and-download extension on contract instances of the documents data set and
 * checks the CheckedOut, CheckedOutBy and DocumentState fields. Check-out sets the lock, streams
 * the single attachment and closes the document. Undo returns the document to Published, and a
 * Publish submit after check-out sets CheckedIn and clears the holder. contract() reads the
 * instance back after each run, and the returned screen controller tells which buttons are hidden.
 */
package com.jallera.kit.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.impl.ProcessResourceController;
import com.jallera.kit.KitTest;

import org.junit.jupiter.api.Test;

import standin.Request;
import standin.Store;

/** The check-out, download, undo and check-in of a published document. */
class CheckOutTest extends KitTest {

	private static final String EXTENSION = "com.jallera.kit.ui.extensions.document.CheckOutAndDownloadDocumentExtension";

	@Override
	protected String data() {
		return "../example/documents.json";
	}

	/**
	 * Looks the instance up again on each call, so the assertions see the values the last run
	 * stored.
	 */
	private static ProcessResource contract(String name) {
		return Store.get().find(ProcessResource.class, name);
	}

	@Test
	void checkOutDownloadsThenUndoAndCheckInResetTheState() throws Exception {
		// The run's user becomes CheckedOutBy, the request body is the attachment's text, and the
		// printed script warns the user and closes the document.
		run(EXTENSION, "instance:CT-1", "click:checkoutanddownload");
		assertEquals(true, contract("CT-1").getValue("CheckedOut"));
		assertEquals(Store.get().find(User.class, "jdoe"), contract("CT-1").getValue("CheckedOutBy"));
		assertEquals("CheckedOut", contract("CT-1").getValue("DocumentState"));
		assertEquals("Contract text, version 1", Request.current().getBody());
		assertTrue(printed("alert(\"The document closes while you edit the file\");fireEvent('close','1');"));
		// After undo the document is Published again and the check-out button shows.
		ProcessResourceController screen = (ProcessResourceController) run(EXTENSION, "instance:CT-1", "click:undocheckout");
		assertEquals("Published", contract("CT-1").getValue("DocumentState"));
		assertEquals(false, screen.getButton("checkoutanddownload", 2).isHidden());
		// Check-out and Publish in one run: check-in needs the earlier check-out, then sets
		// CheckedIn and clears the holder.
		run(EXTENSION, "instance:CT-1", "click:checkoutanddownload", "submit:Publish");
		assertEquals("CheckedIn", contract("CT-1").getValue("DocumentState"));
		assertNull(contract("CT-1").getValue("CheckedOutBy"));
	}

	@Test
	void refusesCheckInWithoutCheckOutAndADownloadOfTwoFiles() {
		// Publish without a check-out is refused with an SDKException. A Doc field holding two
		// attachments refuses the check-out and leaves CheckedOut false.
		assertEquals("Not cheched out!", assertThrows(SDKException.class, () -> run(EXTENSION, "instance:CT-1", "submit:Publish")).getMessage());
		assertEquals("The 'Doc' field should have only one attachment!",
				assertThrows(SDKException.class, () -> run(EXTENSION, "instance:CT-2", "click:checkoutanddownload")).getMessage());
		assertEquals(false, contract("CT-2").getValue("CheckedOut"));
	}

	@Test
	void checkOutFromAStalePageKeepsTheDocumentCheckedOut() {
		// A second check-out click in the same run, as from a page not yet refreshed, fails, but
		// the first check-out and its holder stay in place.
		assertThrows(SDKException.class, () -> run(EXTENSION, "instance:CT-1", "click:checkoutanddownload", "click:checkoutanddownload"));
		assertEquals(true, contract("CT-1").getValue("CheckedOut"));
		assertEquals(Store.get().find(User.class, "jdoe"), contract("CT-1").getValue("CheckedOutBy"));
	}

	@Test
	void checkInButtonOfTheLowerBarShowsOnlyWhileTheDocumentIsCheckedOut() throws Exception {
		// Publish is hidden before check-out and shown after it.
		assertTrue(((ProcessResourceController) run(EXTENSION, "instance:CT-1")).getButton("Publish", 2).isHidden());
		assertFalse(((ProcessResourceController) run(EXTENSION, "instance:CT-1", "click:checkoutanddownload")).getButton("Publish", 2).isHidden());
	}

	@Test
	void hidesBothButtonsWhileAnotherUserHoldsTheLock() throws Exception {
		// CT-3's lock belongs to another user in the data set, so both check-out and undo are
		// hidden.
		ProcessResourceController screen = (ProcessResourceController) run(EXTENSION, "instance:CT-3");
		assertTrue(screen.getButton("checkoutanddownload", 2).isHidden());
		assertTrue(screen.getButton("undocheckout", 2).isHidden());
	}
}

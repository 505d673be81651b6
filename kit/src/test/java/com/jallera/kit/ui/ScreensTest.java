/*
 * Drives the kit's document, storage and view screen extensions by class name through KitTest.run.
 * Each call gives the target, such as "instance:PU-1", "view:AllPurchases" or "table:Suppliers",
 * followed by user steps such as "set:", "select:", "click:", "submit:", "next", "terminate" and
 * "save". The tests then check resources in Store, the returned controller or view, or text found
 * by printed(). Several tests first change a catalog configuration property, a table parameter, a
 * lock or the logged-on user to reach a refusal or a hidden-button branch.
 */
package com.jallera.kit.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.impl.ProcessResourceController;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.jallera.kit.KitTest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Store;

/** The document, storage and view extensions on the stand-in's screens. */
class ScreensTest extends KitTest {

	private static final String DOCUMENT = "com.jallera.kit.ui.extensions.document.";
	private static final String STORAGE = "com.jallera.kit.ui.extensions.storage.";
	private static final String VIEW = "com.jallera.kit.ui.extensions.view.";
	/**
	 * The user filter and favorites extensions come from this other package instead of the kit.
	 */
	private static final String COMPOSER = "com.wellavan.composer.ui.extensions.view.";

	@Override
	protected String data() {
		return "../example/screens.json";
	}

	private static ProcessResource resource(String name) {
		// Reads the current state of a resource by name from Store, after the extension has run.
		return Store.get().find(ProcessResource.class, name);
	}

	private static List<String> rows(Object screen) {
		// Names of the resources shown by the view, in display order, so the tests can assert both
		// which rows appear and their order.
		return ((CtlAbstractView) screen).getListView().getItems().stream().map(item -> item.getResource().getName()).collect(Collectors.toList());
	}

	@Test
	void submitCopiesTheNewAttachmentAndClearsItsField() throws Exception {
		// Submitting adds the file from NewDoc after the one already in Doc, making v1 then v2,
		// and leaves NewDoc as an empty list rather than null.
		run(DOCUMENT + "CopyAttachmentActionExtension", "instance:PU-1", "submit:Send");
		assertEquals("[dbFile v1.docx, dbFile v2.docx]", resource("PU-1").getValue("Doc").toString());
		assertEquals(List.of(), resource("PU-1").getValue("NewDoc"));
	}

	@Test
	void copyAttachmentRefusesAFieldTheDocumentDoesNotHave() {
		((com.galtefen.vdoc.configuration.domain.Configuration) resource("PU-1").getCatalog().getConfiguration())
				.putProperty("vdoc.kit.behaviors.publish.Purchase.fields.newattachment.name", "Missing");
		SDKException error = assertThrows(SDKException.class, () -> run(DOCUMENT + "CopyAttachmentActionExtension", "instance:PU-1", "submit:Send"));
		assertEquals("The 'Missing' field does not exist!", error.getMessage());
	}

	@Test
	void copyButtonShowsOnTerminatedDocumentsOnlyAndCopiesTheConfiguredFields() throws Exception {
		// PU-1 is still started, so container 1 has no newDoc button.
		ProcessResourceController started = (ProcessResourceController) run(DOCUMENT + "CopyWorkflowInstanceDocumentExtension", "instance:PU-1");
		assertNull(started.getButtonContainer(1).get("newDoc"));
		// PU-2 is terminated, so newDoc is placed first (index 0). Clicking it creates
		// Purchase_1.0-4 with the copied amount 90.
		ProcessResourceController terminated = (ProcessResourceController) run(DOCUMENT + "CopyWorkflowInstanceDocumentExtension", "instance:PU-2", "click:newDoc");
		assertEquals(0, terminated.getButtonContainer(1).getIndex(terminated.getButtonContainer(1).get("newDoc")));
		assertTrue(printed("copy screen created Purchase_1.0-4 from PU-2"));
		assertEquals(90, ((Number) resource("Purchase_1.0-4").getValue("amount")).intValue());
	}

	@Test
	void storageCopyButtonCopiesOnlyTheListedFields() throws Exception {
		// The copy Suppliers-4 receives only the listed fields: code and city are copied, and
		// linkedUsers stays null.
		run(STORAGE + "CopyStorageResourceExtension", "resource:SUP-A", "click:newDoc");
		ProcessResource copy = resource("Suppliers-4");
		assertEquals("a1", copy.getValue("code"));
		assertEquals("Lyon", copy.getValue("city"));
		assertNull(copy.getValue("linkedUsers"));
	}

	@Test
	void newDocumentsAndRowsTakeTheirValuesFromTheRequest() throws Exception {
		// Request parameters fill matching fields. "%20" is decoded to a space, "12.5" becomes a
		// number, "abc" cannot fill the number field quantity and leaves it null, and "01/02/2027"
		// is read day first, giving 2027-02-01.
		ProcessResourceController document = (ProcessResourceController) run(DOCUMENT + "InitWorkflowInstanceValuesExtension", "workflow:Purchase_1.0",
				"query=sys_Title=New%20pens&amount=12.5&quantity=abc&due=01/02/2027");
		assertEquals("New pens", document.getResource().getValue("sys_Title"));
		assertEquals(12.5, document.getResource().getValue("amount"));
		assertNull(document.getResource().getValue("quantity"));
		assertEquals("2027-02-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(document.getResource().getValue("due")));
		// The storage form takes its values from the request parameters in the same way.
		ProcessResourceController row = (ProcessResourceController) run(STORAGE + "InitStorageResourceValuesExtension", "table:Suppliers", "query=code=z9");
		assertEquals("z9", row.getResource().getValue("code"));
	}

	@Test
	void embeddedViewKeepsTheRowsOfEachLinkedValue() throws Exception {
		// PU-1 links suppliers with offers, so the embedded view keeps OF-1 and OF-2. PU-2 gives
		// an empty list rather than all rows.
		assertEquals(List.of("OF-1", "OF-2"), rows(run(VIEW + "FilterMultipleValuesViewExtension", "view:SupplierOffers", "document=instance:PU-1")));
		assertEquals(List.of(), rows(run(VIEW + "FilterMultipleValuesViewExtension", "view:SupplierOffers", "document=instance:PU-2")));
	}

	@Test
	void extractSqlAnswersTheViewsRequestAsText() throws Exception {
		// Clicking extractSQL answers with the view's SQL as plain UTF-8 text instead of a page.
		run(VIEW + "ExtractSqlViewExtension", "view:AllPurchases", "click:extractSQL");
		assertTrue(printed("response (text/plain; charset=utf-8"));
		assertTrue(printed("SELECT sys_Title, amount FROM Purchase"));
	}

	@Test
	void numbersTakeThePortalFormatWithSpacesBetweenGroups() throws Exception {
		// Amounts take the portal format, with a comma before the decimals and spaces between
		// groups of three digits, and the amount column is aligned right.
		CtlAbstractView view = (CtlAbstractView) run(VIEW + "FormattedNumberViewExtension", "view:AllPurchases");
		CtlListView.Item first = view.getListView().getItems().get(0);
		assertEquals("1 234 567,50", first.getViewModelItem().getValue("amount"));
		assertEquals("right", view.getColumnByName("amount").getAlign());
	}

	@Test
	void usersSeeOnlyTheirRowsAndManageTheirFavorites() throws Exception {
		// The view shows jdoe only SUP-C, the row whose linkedUsers include him.
		assertEquals(List.of("SUP-C"), rows(run(COMPOSER + "FilterMultipleUsersViewExtension", "view:MySuppliers")));
		// Adding a favourite puts the current user into SUP-B's linkedUsers, and removing one
		// takes him out of SUP-C's.
		run(COMPOSER + "FavoritesViewExtension", "view:MySuppliers", "click:addFavoriteButton@SUP-B");
		assertEquals("[user jdoe]", resource("SUP-B").getValue("linkedUsers").toString());
		run(COMPOSER + "FavoritesViewExtension", "view:MySuppliers", "click:removeFavoriteButton@SUP-C");
		assertFalse(resource("SUP-C").getValue("linkedUsers").toString().contains("jdoe"));
	}

	@Test
	void batchUpdateChangesEverySelectedDocument() throws Exception {
		// Only the selected PU-1 and PU-3 are updated; PU-2 was not selected and keeps "Closed".
		run(VIEW + "BatchActionViewExtension", "view:AllPurchases", "select:PU-1,PU-3", "click:Update", "set:Status=Ordered", "next", "terminate");
		assertEquals("Ordered", resource("PU-1").getValue("Status"));
		assertEquals("Ordered", resource("PU-3").getValue("Status"));
		assertEquals("Closed", resource("PU-2").getValue("Status"));
	}

	@Test
	void batchMailGoesToTheAddressesOfTheDocument() throws Exception {
		// One mail is sent, with the document's two addresses in Bcc. LastMail is stamped with a
		// Date, and the last history event has the source "Request".
		run(VIEW + "BatchActionViewExtension", "view:AllPurchases", "select:PU-1", "click:SendMail", "terminate");
		assertEquals(1, Store.get().getOutbox().getMails().size());
		assertEquals(List.of("\"a@x.org\" <a@x.org>", "\"b@y.org\" <b@y.org>"), Store.get().getOutbox().getMails().get(0).getBcc());
		assertTrue(resource("PU-1").getValue("LastMail") instanceof java.util.Date);
		List<com.galtefen.vdoc.sdk.interfaces.IResourceHistory.IEvent> events = ((ProcessWorkflowInstance) resource("PU-1")).getHistory().getEvents();
		assertEquals("Request", events.get(events.size() - 1).getSource());
	}

	@Test
	void batchTransitionEndsTheTaskOfStartedDocumentsOnly() throws Exception {
		// PU-1 moves on to Approve. PU-2 has no active task, so the printed report row for Chairs
		// carries the error and the other document is not stopped.
		run(VIEW + "BatchActionViewExtension", "view:AllPurchases", "select:PU-1,PU-2", "click:Send", "set:Status=Sent", "next", "terminate");
		assertEquals("Approve", ((com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance) resource("PU-1")).getCurrentTaskInstance(null).getTask().getName());
		assertTrue(printed("<p>Chairs</p></td><td class=\"cell2\" width=\"70%\">No active task found"));
		// The failed document's values are rolled back, not left pending.
		assertEquals("Closed", resource("PU-2").getValue("Status"));
	}

	@Test
	void batchButtonWithoutSelectionOnlyAlerts() throws Exception {
		// With nothing selected, the button only shows an alert and runs no action.
		run(VIEW + "BatchActionViewExtension", "view:AllPurchases", "click:Update");
		assertTrue(printed("page: alert: No item selected"));
	}

	@Test
	void readersOfAConfidentialDocumentGetReadRights() throws Exception {
		// On contract CT-1 the addPermissions button is placed just after history. Saving grants
		// read permissions to the chosen user and group, identified by their protocol URIs.
		ProcessResourceController screen = (ProcessResourceController) run(DOCUMENT + "AddPermissionsDocumentExtension", "instance:CT-1", "click:addPermissions",
				"set:Readers=list:user:asmith", "set:ReaderGroups=list:group:Buyers", "save");
		assertEquals(screen.getButtonContainer(1).getIndex(screen.getButtonContainer(1).get("history")) + 1, screen.getButtonContainer(1).getIndex(screen.getButtonContainer(1).get("addPermissions")));
		List<String> readers = ((com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance) resource("CT-1")).getPermissions().stream().map(permission -> permission.getWho()).collect(Collectors.toList());
		assertTrue(readers.contains(Store.get().find(com.galtefen.vdoc.directory.domain.User.class, "asmith").getProtocolURI()));
		assertTrue(readers.contains(Store.get().find(com.galtefen.vdoc.directory.domain.Group.class, "Buyers").getProtocolURI()));
	}

	@Test
	void documentsOfOtherCatalogsGetNoReadersButton() throws Exception {
		// PU-1 is not a contract, so it gets no button and saving adds no permission.
		ProcessResourceController screen = (ProcessResourceController) run(DOCUMENT + "AddPermissionsDocumentExtension", "instance:PU-1", "save");
		assertNull(screen.getButtonContainer(1).get("addPermissions"));
		assertTrue(((com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance) resource("PU-1")).getPermissions().isEmpty());
	}

	@Test
	void readersClearedWhenTheSwitchChangesAreSaved() throws Exception {
		// Turning on enableReaders and saving also saves Readers as null, clearing any earlier
		// readers.
		run(DOCUMENT + "AddPermissionsDocumentExtension", "instance:CT-2", "set:enableReaders=true", "save");
		assertTrue(printed("change: saved workflowInstance CT-2 {enableReaders=true, Readers=null}"));
	}

	@Test
	void signedReportStopsAtTheRefusedLicence() {
		// The refused licence stops signing before a report is made, so Report stays an empty
		// list.
		SDKException error = assertThrows(SDKException.class, () -> run(DOCUMENT + "AddSignatureAndGeneratePdfReport", "instance:CT-1", "submit:Sign"));
		assertTrue(error.getMessage().contains("licence refused"));
		assertEquals(List.of(), resource("CT-1").getValue("Report"));
	}

	@Test
	void signedReportNeedsItsModelProperties() {
		((com.galtefen.vdoc.configuration.domain.Configuration) resource("CT-1").getCatalog().getConfiguration()).putProperty("vdoc.kit.signature.model.file.name", "");
		SDKException error = assertThrows(SDKException.class, () -> run(DOCUMENT + "AddSignatureAndGeneratePdfReport", "instance:CT-1", "submit:Sign"));
		assertTrue(error.getMessage().contains("the property vdoc.kit.signature.model.file.name is empty"));
	}

	@Test
	void indicatorCellsShowColoursImagesAndBars() throws Exception {
		// The Status cell becomes a coloured paragraph or an image with its title, depending on
		// the row. The progress cell becomes a bar whose max is 80 and whose value and title come
		// from the row.
		CtlAbstractView view = (CtlAbstractView) run(VIEW + "IndicatorViewExtension", "view:AllPurchases");
		List<CtlListView.Item> items = view.getListView().getItems();
		assertEquals("html <p style=\"background-color: green\"></br></p>", ((com.galtefen.vdp.ui.framework.foundation.Component) items.get(0).getViewModelItem().getValue("Status")).describe());
		assertEquals("image skins/$skins$/images/mandatory/ok.png \"Closed for good\"", ((com.galtefen.vdp.ui.framework.foundation.Component) items.get(1).getViewModelItem().getValue("Status")).describe());
		assertEquals("html <progress max=\"80\" value=\"40\" title=\"40%\"></progress>", ((com.galtefen.vdp.ui.framework.foundation.Component) items.get(0).getViewModelItem().getValue("progress")).describe());
	}

	@Test
	void changingAFilteredFieldSavesAndReloadsTheForm() throws Exception {
		// Changing a field that drives the filtered SupplierOffers view saves the document and
		// tells the page to reload.
		run(DOCUMENT + "FilterMultipleValuesDocumentExtension", "instance:PU-1", "views=SupplierOffers", "set:suppliers=list:resource:SUP-A");
		assertTrue(printed("page: script: location.reload(true);"));
		assertTrue(printed("change: saved workflowInstance PU-1 {suppliers=[resource SUP-A]}"));
	}

	@Test
	void changingAFieldOfAFormWithoutFilteredViewsDoesNothing() throws Exception {
		// PU-3's form has no filtered views, so the change triggers no reload.
		run(DOCUMENT + "FilterMultipleValuesDocumentExtension", "instance:PU-3", "set:amount=5");
		assertFalse(printed("location.reload"));
	}

	/** The table component of the order's field, whose design parameters the view's extension reads. */
	private static BaseInputTableComponent table(String field) {
		// OR-1's form holds the Lines and Deliveries tables that the inline-editing tests
		// reconfigure.
		return (BaseInputTableComponent) resource("OR-1").getDocument().getDefaultWidget(field);
	}

	@Test
	void inlineCellsEditTheRowsAndDuplicateCopiesTheListedFields() throws Exception {
		// Editing sets L-1's qty to 5, saved as a Long. Duplicating the selected L-2 appends a
		// third row with its item and qty but not its price, and the printed cell summary shows
		// which cells are read-only.
		run(VIEW + "InlineEditingViewExtension", "view:Lines", "document=instance:OR-1", "set:qty@L-1=5", "select:L-2", "click:duplicate", "save");
		List<ILinkedResource> rows = List.copyOf(resource("OR-1").getLinkedResources("Lines"));
		assertEquals(5L, rows.get(0).getValue("qty"));
		assertEquals(3, rows.size());
		assertEquals(List.of("Paper", 10L), List.of(rows.get(2).getValue("item"), rows.get(2).getValue("qty")));
		assertNull(rows.get(2).getValue("price"));
		assertTrue(printed("change: saved linkedResource L-1 {qty=5}"));
		assertTrue(printed("text item = \"Pens\" (read-only) | number qty = 5 (Long) | number price = 2.5 (Double) (read-only)"));
	}

	@Test
	void duplicateWithoutSelectionOnlyAlerts() throws Exception {
		// Duplicate with no selection only alerts, and the table keeps its 2 rows.
		run(VIEW + "InlineEditingViewExtension", "view:Lines", "document=instance:OR-1", "click:duplicate");
		assertTrue(printed("page: alert: Select the rows to duplicate"));
		assertEquals(2, resource("OR-1").getLinkedResources("Lines").size());
	}

	@Test
	void tableWithoutItsRowFormIsRefused() {
		// Pointing form-name at another form makes the row form impossible to find, so the view is
		// refused with SDKException.
		table("Lines").setParameter("additionalParameters", "form-name=Other");
		SDKException error = assertThrows(SDKException.class, () -> run(VIEW + "InlineEditingViewExtension", "view:Lines", "document=instance:OR-1"));
		assertTrue(error.getMessage().contains("Unable to retrieve the form!"));
	}

	@Test
	void rowActionEndsTheRowsTaskAndSaveKeepsItsEditedCell() throws Exception {
		ProcessWorkflowInstance delivery = (ProcessWorkflowInstance) resource("DL-1");
		// The action button's name is the action plus the instance id, and "@DL-1" picks the row.
		run(VIEW + "InlineEditingViewExtension", "view:Deliveries", "document=instance:OR-1", "set:carrier@DL-1=Express", "click:Shipped" + delivery.getId() + "@DL-1", "save");
		// The row moves on to Receive, keeps the carrier "Express" typed before the click, and is
		// unlocked afterwards.
		assertEquals("Receive", delivery.getCurrentTaskInstance(null).getTask().getName());
		assertEquals("Express", delivery.getValue("carrier"));
		assertTrue(printed("change: unlocked DL-1"));
	}

	@Test
	void menuModeOffersTheActionsOfTheRowsTask() throws Exception {
		// In menu mode the row's actions are offered as a menu of two items. Choosing Lost leaves
		// DL-1 with no current task.
		table("Deliveries").setParameter("additionalParameters", "actions-mode=menu");
		ProcessWorkflowInstance delivery = (ProcessWorkflowInstance) resource("DL-1");
		run(VIEW + "InlineEditingViewExtension", "view:Deliveries", "document=instance:OR-1", "click:Lost" + delivery.getId() + "@DL-1");
		assertTrue(printed("menu interveneMenu \"Actions\" (2 item(s))"));
		assertNull(delivery.getCurrentTaskInstance(null));
	}

	@Test
	void rowLockedByAnotherUserStaysReadOnly() throws Exception {
		ProcessWorkflowInstance delivery = (ProcessWorkflowInstance) resource("DL-2");
		// DL-2 is locked by asmith, so for the current user its cells are shown but not editable.
		delivery.lock(Store.get().find(User.class, "asmith"));
		run(VIEW + "InlineEditingViewExtension", "view:Deliveries", "document=instance:OR-1");
		assertTrue(printed("DL-2: Paper box | Post | null"));
	}

	@Test
	void forcedPermissionsShowNoReadersButtonToAUserOutsideTheTask() throws Exception {
		((com.galtefen.vdoc.configuration.domain.Configuration) resource("CT-1").getCatalog().getConfiguration()).putProperty("vdoc.kit.behaviors.document.permissions.Contract.fields.forcePermission.value", "true");
		Store.get().setLoggedOn(Store.get().find(User.class, "asmith"));
		ProcessResourceController screen = (ProcessResourceController) run(DOCUMENT + "AddPermissionsDocumentExtension", "instance:CT-1");
		assertNull(screen.getButtonContainer(1).get("addPermissions"));
	}

	@Test
	void indicatorShowsTheViewWhenAPercentageIsNotAWholeNumber() throws Exception {
		// A percentage that is not a whole number must not stop the view from being built. The row
		// at index 1 still shows a bar of 80 out of 80.
		resource("PU-1").setValue("progress", "12.5%");
		CtlAbstractView view = (CtlAbstractView) run(VIEW + "IndicatorViewExtension", "view:AllPurchases");
		assertEquals("html <progress max=\"80\" value=\"80\" title=\"80%\"></progress>", ((com.galtefen.vdp.ui.framework.foundation.Component) view.getListView().getItems().get(1).getViewModelItem().getValue("progress")).describe());
	}
}

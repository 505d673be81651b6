/*
 * Runs the view, selector, navigation, form, contents and sheet providers through the kit's
 * launcher on the providers example data. Most tests either match lines of the printed report or
 * compare the sorted row keys of the returned view through rows. Some tests change the Store
 * first, by renaming a file or writing a delivery descriptor into target/example, before the run
 * that must reflect the change. The report keeps accumulating across runs in one test, which is
 * why one assertion counts lines over two runs.
 */
package com.jallera.kit.ui.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.impl.PortalFile;
import com.galtefen.vdp.ui.core.providers.IQueryResultViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.jallera.kit.KitTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Store;

/** The view and selector providers, navigation pages and sheets on the stand-in's screens. */
class ProvidersTest extends KitTest {

	/**
	 * Package prefixes that are joined to a simple class name to form the provider class the
	 * launcher loads.
	 */
	private static final String VIEWS = "com.jallera.kit.ui.providers.views.";
	private static final String SELECTORS = "com.jallera.kit.ui.providers.selectors.";
	/**
	 * Sheets are taken from the extensions package, unlike the sheet providers that other tests
	 * name in full.
	 */
	private static final String SHEETS = "com.jallera.kit.extensions.ui.providers.sheets.";

	@Override
	protected String data() {
		return "../example/providers.json";
	}

	/** The keys of the view's rows, as the launcher prints them. */
	private static List<String> rows(Object view) {
		// The view is cast to CtlAbstractView, each list item is mapped to its view model item and
		// that item's key is described by Store.describe. Sorting the result makes the assertions
		// independent of the order in which the view lists its rows.
		return ((CtlAbstractView) view).getListView().getItems().stream().map(CtlListView.Item::getViewModelItem)
				.map(item -> standin.Store.describe(item.getKey())).sorted().collect(Collectors.toList());
	}

	@Test
	void deliveriesListsTheDeliveryFiles() throws Exception {
		// The columns word picks the printed columns. A version printed with a value in brackets,
		// such as 2.1 (16.0), is matched exactly as the provider writes it.
		run(VIEWS + "DeliveriesViewProvider", "columns=name,version,title,description");
		assertTrue(printed("hr | 2.1 (16.0) | HR | Leaves and expenses"));
		assertTrue(printed("crm | 1.0 | CRM | Customers"));
	}

	@Test
	void fontPickerListsTheGlyphsOfTheStylesheet() throws Exception {
		Object view = run(VIEWS + "FontViewProvider", "relativePath=/example/resources/fonts/", "fileName=icons.css", "columns=icon,label");
		// The rows come back sorted by rows, so the expected glyph names are listed alphabetically
		// whatever order the stylesheet uses.
		assertEquals(List.of("fa-home", "fa-person", "fa-user"), rows(view));
		assertTrue(printed("<i class=\"fa-home\"></i> | fa-home"));
	}

	@Test
	void fontPickerFailsOnAMissingStylesheet() {
		// A stylesheet name that is not found under relativePath must raise SDKException out of
		// run, not produce an empty view.
		assertThrows(SDKException.class, () -> run(VIEWS + "FontViewProvider", "relativePath=/example/resources/fonts/", "fileName=none.css"));
	}

	@Test
	void permissionsListTheOwnerAndTheTeamOnce() throws Exception {
		Object view = run(VIEWS + "WorkflowInstancePermissionsViewProvider", "object=CT-1", "columns=fullName,organization");
		// The owner and the team members are expected as four distinct keys. A user who is both
		// owner and team member must appear only once.
		assertEquals(List.of("user asmith", "user bmartin", "user cdupont", "user jdoe"), rows(view));
	}

	@Test
	void lightboxShowsThePdfAndCloses() throws Exception {
		// The click on closebutton runs after the page is shown, so the report holds both the
		// iframe pointing at the given url and the closing line.
		run("com.jallera.kit.ui.providers.navigation.DisplayPDFLightbox", "url=/navigation/displaypdf/get?a=eA", "click:closebutton");
		assertTrue(printed("<iframe src=\"/navigation/displaypdf/get?a=eA\">"));
		assertTrue(printed("the page is closed"));
	}

	@Test
	void serverConfigurationListsTheDeliveriesAndOffersTheTranslationWizards() throws Exception {
		run("com.jallera.kit.ui.providers.sheets.ExtendedServerConfigurationProvider");
		assertTrue(printed("hr | 2.1 (16.0) | HR | Leaves and expenses"));
		assertTrue(printed("button translationsImport \"LG_SERVER_TRANSLATIONS_IMPORT\" to translations/import"));
	}

	@Test
	void sheetsShowTheIdOfTheirObject() throws Exception {
		run(SHEETS + "ExtendedProjectSheetProvider", "object=project:Legal");
		run(SHEETS + "ExtendedStorageCatalogProvider", "object=catalog:LegalCatalog");
		// Each of the two sheet runs prints one ID field. Because the report is shared across
		// runs, the count over the whole report is 2.
		assertEquals(2, host.getReport().stream().filter(line -> line.contains("fldId \"ID\":")).count());
		assertTrue(printed("text \"uril://vdoc/project/"));
	}

	@Test
	void storageTableSheetShowsTheIdOfItsTable() throws Exception {
		run(SHEETS + "ExtendedStorageTableProvider", "object=table:Clauses");
		assertTrue(printed("text \"uril://vdoc/resourceDefinition/"));
	}

	@Test
	void catalogSheetOpensTheUsersReplacementWizard() throws Exception {
		// Clicking fldUsersReplacement must open the users replacement wizard in a lightbox rather
		// than on a new page.
		run(SHEETS + "ExtendedBaseCatalogProvider", "object=catalog:LegalCatalog", "click:fldUsersReplacement");
		assertTrue(printed("navigated to users/replacement in lightbox"));
	}

	@Test
	void membersOfTheRoleLessTheUser() throws Exception {
		Object view = run(SELECTORS + "ExtendedActorsFieldSelectorProvider", "object=instance:CT-1", "field=Approver",
				"class-name=" + SELECTORS + "extensions.OperatorsExtension", "scope-type=filter", "filter=iUser");
		assertEquals(List.of("user asmith", "user bmartin"), rows(view));
	}

	@Test
	void membersOfAGroupDirectlyOrNot() throws Exception {
		String[] words = { "object=instance:CT-1", "field=Reviewers", "class-name=" + SELECTORS + "extensions.GroupOperatorsExtension", "scope-type=group-name",
				"organization-name=ACME", "group-name=Team", "recursive=false" };
		assertEquals(List.of("user asmith", "user bmartin"), rows(run(SELECTORS + "ExtendedActorsFieldSelectorProvider", words)));
		// Index 6 of words is the recursive word. Flipping it to true and running again adds one
		// user who is not a direct member of the group, going from two keys to three.
		words[6] = "recursive=true";
		assertEquals(List.of("user asmith", "user bmartin", "user cdupont"), rows(run(SELECTORS + "ExtendedActorsFieldSelectorProvider", words)));
	}

	@Test
	void membersOfTheOrganizationTree() throws Exception {
		Object view = run(SELECTORS + "ExtendedActorsFieldSelectorProvider", "object=instance:CT-1", "field=Reviewers",
				"class-name=" + SELECTORS + "extensions.OrganizationOperatorsExtension", "scope-type=organization-field", "organization-field=Dept");
		assertEquals(List.of("user asmith", "user bmartin", "user cdupont", "user jdoe"), rows(view));
	}

	@Test
	void memberSourceWithoutScopeTypeOffersNoOneButSysadminWhenAsked() throws Exception {
		Object view = run(SELECTORS + "ExtendedActorsFieldSelectorProvider", "object=instance:CT-1", "field=Reviewers",
				"class-name=" + SELECTORS + "extensions.GroupOperatorsExtension", "display-sysadmin=true");
		assertEquals(List.of("user sysadmin"), rows(view));
	}

	@Test
	void memberSourceRefusesAScopeThatIsNoGroup() {
		assertThrows(SDKException.class, () -> run(SELECTORS + "ExtendedActorsFieldSelectorProvider", "object=instance:CT-1", "field=Reviewers",
				"class-name=" + SELECTORS + "extensions.GroupOperatorsExtension", "scope-type=protocol-uri", "protocol-uri=@{org:ACME}"));
	}

	@Test
	void resourceViewComputesTheColumnsOfTheViewItNames() throws Exception {
		run(VIEWS + "base.ExtendedQueryResourceViewProvider", "definition=<view-definition protocol-uri=\"@{view:ALLDOCS}\"/>");
		// Each printed row reads kind and key, a colon, the column values joined by " | ", and for
		// CT-1 an arrow with the portal link.
		assertTrue(printed("workflowInstance CT-1: CT-1 | Lease | user jdoe -> http://localhost/portal/"));
		assertTrue(printed("workflowInstance CT-2: CT-2 | Supply | user asmith"));
	}

	@Test
	void resourceViewComputesTheColumnsOfItsElement() throws Exception {
		// Dotted column names such as Owner.email and Clause.code are resolved through the
		// document's linked user and storage element.
		run(VIEWS + "base.ExtendedQueryResourceViewProvider", "definition=<view-definition protocol-uri=\"@{view:ALLDOCS}\"/>", "columns=sys_Title,Owner.email,Clause.code");
		assertTrue(printed("workflowInstance CT-1: Lease | jdoe@example.com | T1"));
	}

	@Test
	void resourceViewNeedsItsViewDefinition() {
		// Without a definition word the provider fails with NullPointerException, and the test
		// pins that behaviour.
		assertThrows(NullPointerException.class, () -> run(VIEWS + "base.ExtendedQueryResourceViewProvider"));
	}

	@Test
	void resourceTreeGroupsTheDocumentsOnTwoLevels() throws Exception {
		run("com.jallera.kit.ui.providers.navigation.ResourceTree", "scopeURI=@{container:Contracts}", "filterLevel1=Status", "filterLevel2=Kind",
				"viewURI=@{view:ALLDOCS}", "open:Open", "open:Sale");
		assertTrue(printed("<li class=\"closed\"> Open (2)</li><li class=\"closed\"> Closed (1)</li>"));
		assertTrue(printed("[ ] CT-3: CT-3 | Office | user bmartin"));
		assertFalse(printed("[ ] CT-1:"));
	}

	@Test
	void resourceTreeOpensALevelOnAStorageResource() throws Exception {
		// A level built on the storage field Clause opens on the Termination element and lists the
		// documents that point to it.
		run("com.jallera.kit.ui.providers.navigation.ResourceTree", "scopeURI=@{container:Contracts}", "filterLevel1=Clause", "viewURI=@{view:ALLDOCS}", "open:Termination");
		assertTrue(printed("[ ] CT-1: CT-1 | Lease | user jdoe"));
	}

	@Test
	void attachmentsWithoutThumbnailAskForOneOnce() throws Exception {
		Object view = run(VIEWS + "CustomFileViewProvider", "object=instance:CT-1", "field=Docs", "columns=name,thumbnail");
		((CtlAbstractView) view).getProvider().getItems();
		assertEquals(List.of("attachmentThumbnailBackground.fireCreateThumbnail", "attachmentThumbnailBackground.fireCreateThumbnail"),
				standin.Store.get().getQueue().stream().map(event -> event.getTriggerName() + "." + event.getMethodName()).collect(Collectors.toList()));
		assertEquals(List.of("dbFile annex.pdf", "dbFile contract.docx"), rows(view));
	}

	@Test
	void permissionsFormShowsWhoCanReadAndNoSaveButton() throws Exception {
		run("com.jallera.kit.ui.providers.forms.WorkflowInstancePermissionsFormProvider", "object=CT-1");
		// The printed row reads key, colon, the column values of full name and organization.
		assertTrue(printed("user cdupont: Claire Dupont | Acme"));
		// Both save buttons exist on the form but are printed as hidden, since the form only shows
		// permissions.
		assertTrue(printed("button save \"LG_SAVE\" (hidden)"));
		assertTrue(printed("button saveandclose \"LG_SAVE_AND_CLOSE\" (hidden)"));
	}

	/**
	 * Builds the launcher words for a selector on the Reviewers field of CT-1. The two fixed words
	 * go first, and the caller's words are copied in from index 2, so the array is two longer than
	 * words.
	 */
	private Object selector(String className, String... words) throws Exception {
		String[] all = new String[words.length + 2];
		all[0] = "object=instance:CT-1";
		all[1] = "field=Reviewers";
		System.arraycopy(words, 0, all, 2, words.length);
		return run(SELECTORS + className, all);
	}

	@Test
	void usersOfAGroupOrOfAnOrganizationTree() throws Exception {
		assertEquals(List.of("user asmith", "user bmartin"),
				rows(selector("ExtendedUserSelectorProvider", "scope-type=group-name", "organization-name=ACME", "group-name=Team", "recursive=false")));
		assertEquals(List.of("user asmith", "user bmartin", "user cdupont", "user jdoe"),
				rows(selector("ExtendedUserSelectorProvider", "scope-type=organization-name", "organization-name=ACME")));
	}

	@Test
	void usersWhoseManagerIsTheLoggedOnUser() throws Exception {
		// The relationship scope with manager keeps only the users whose manager is the user
		// running the launcher, one in this data.
		assertEquals(List.of("user asmith"), rows(selector("ExtendedUserSelectorProvider", "scope-type=relationship", "relationship=manager")));
	}

	@Test
	void groupsOfAnOrganization() throws Exception {
		// With recursive=false only the groups directly in the organization are listed.
		assertEquals(List.of("group Leads", "group Team"), rows(selector("ExtendedGroupSelectorProvider", "scope-type=organization-name", "organization-name=ACME", "recursive=false")));
	}

	@Test
	void organizationsUnderTheScopeAndTheBrowserRootedOnIt() throws Exception {
		assertEquals(List.of("organization Sales", "organization Support"), rows(selector("ExtendedOrganizationSelectorProvider", "scope-type=organization-name", "organization-name=ACME")));
		// An organization name with no match yields an empty list, not an exception.
		assertEquals(List.of(), rows(selector("ExtendedOrganizationSelectorProvider", "scope-type=organization-name", "organization-name=Nowhere")));
		assertEquals(List.of("organization Sales", "organization Support"),
				rows(selector("ExtendedOrganizationBrowsableSelectorProvider", "scope-type=protocol-uri", "protocol-uri=@{org:ACME}")));
	}

	@Test
	void aScopeOfTheWrongKindIsADesignError() {
		// A user URI where an organization is expected is a design error, and it is raised as
		// SDKException.
		assertThrows(SDKException.class, () -> selector("ExtendedOrganizationSelectorProvider", "scope-type=protocol-uri", "protocol-uri=@{user:jdoe}"));
	}

	@Test
	void contactCardShowsTheConfiguredColumnsOfTheUser() throws Exception {
		run("com.jallera.kit.ui.providers.contents.PortalContactContentProvider", "object=user:cdupont");
		assertTrue(printed("Name: Claire Dupont"));
		assertTrue(printed("Phone: +33 1 23 45 67 89"));
		// A user with no photo gets the default image path under the skin, and the $skins$
		// placeholder is printed as it stands.
		assertTrue(printed("Photo: image skins/$skins$/images/mandatory/unknown_user.jpg"));
	}

	private static final String VIEWER = "com.jallera.kit.ui.providers.navigation.ViewerApp";

	@Test
	void viewerShowsImagesSoundsAndVideos() throws Exception {
		// The three runs add to one report, so each assertion below matches the output of one of
		// them.
		run(VIEWER, "file=photo.png");
		run(VIEWER, "file=song.mp3");
		run(VIEWER, "file=clip.mp4");
		// The image source is the portal action URL built on the base URL, and the double slash is
		// part of the expected text.
		assertTrue(printed("id=\"wcmc_image\">image http://localhost/portal//portal/action/WebdriveActionEvent/oid/"));
		assertTrue(printed("<audio id="));
		assertTrue(printed("type=\"video/mp4\"/>"));
	}

	@Test
	void viewerTurnsAnOfficeFileIntoPdf() throws Exception {
		// The event:waiting step fires after the preload page is shown. Its returned script fires
		// readyButton, and the report then shows the page count and the conversion to PDF.
		run(VIEWER, "file=offer.docx", "event:waiting");
		assertTrue(printed("<div id=\"preload\">"));
		assertTrue(printed("event waiting returned javascript:fireEvent('readyButton','1');"));
		assertTrue(printed("(1 page(s))"));
		assertTrue(printed("change: office service converted offer.docx to PDF"));
	}

	@Test
	void viewerRefusesAviAndFilesWithoutExtension() throws Exception {
		// An avi extension and a name with no extension produce two different error keys, and both
		// are matched after the two runs.
		run(VIEWER, "file=clip.avi");
		run(VIEWER, "file=README");
		assertTrue(printed("LG_VIEWER_ERROR_NOTSUPPORTEDEXTENSION"));
		assertTrue(printed("LG_VIEWER_ERROR_NOEXTENSION"));
	}

	@Test
	void resourceTreeGroupsTheDocumentsOfACatalog() throws Exception {
		// The same two-level grouping also works with a catalog as scope, giving the same counts
		// as the container.
		run("com.jallera.kit.ui.providers.navigation.ResourceTree", "scopeURI=@{catalog:LegalCatalog}", "filterLevel1=Status", "viewURI=@{view:ALLDOCS}");
		assertTrue(printed("<li class=\"closed\"> Open (2)</li><li class=\"closed\"> Closed (1)</li>"));
	}

	@Test
	void deliveriesListsADeliveryWithoutTitleOrDescription() throws Exception {
		// A descriptor with only a version is written into the example storage before the listing.
		// Its row prints the name, the version and empty title and description, and the other
		// deliveries still print in full.
		Files.writeString(Path.of("target/example/storage/custom/resources/ops-delivery.xml"), "<delivery version=\"3.0\"/>");
		run(VIEWS + "DeliveriesViewProvider", "columns=name,version,title,description");
		assertTrue(printed("ops | 3.0 |"));
		assertTrue(printed("hr | 2.1 (16.0) | HR | Leaves and expenses"));
		assertTrue(printed("crm | 1.0 | CRM | Customers"));
	}

	@Test
	void resourceViewLoadsAWholePage() throws Exception {
		CtlAbstractView view = (CtlAbstractView) run(VIEWS + "base.ExtendedQueryResourceViewProvider", "definition=<view-definition protocol-uri=\"@{view:ALLDOCS}\"/>");
		// Asking the query result for items 0 to 2 must return both, so a whole page is loaded at
		// once.
		assertEquals(2, ((IQueryResultViewProvider<?>) view.getProvider()).getQueryResult().getItems(0, 2).size());
	}

	@Test
	void viewerShowsAnErrorForAFileItCannotFind() throws Exception {
		// A hash that matches no file leads to the generic exception error key rather than a
		// thrown exception.
		run(VIEWER, "hash=unknown", "fileName=photo.png", "fileExtension=png");
		assertTrue(printed("LG_VIEWER_ERROR_EXCEPTION"));
	}

	@Test
	void viewerEncodesTheFileNameInTheMediaUrl() throws Exception {
		// The renamed file holds a space and a hash mark. In the media URL the space becomes %20
		// and # becomes %23, giving photo%20%231.png.
		Store.get().find(PortalFile.class, "photo.png").setName("photo #1.png");
		run(VIEWER, "file=photo #1.png");
		assertTrue(printed("/fname/photo%20%231.png"));
	}

	@Test
	void viewerDeclaresTheTypeOfAWebmVideo() throws Exception {
		// Only the extension changes, and the declared video type must follow it, from mp4 to
		// webm.
		Store.get().find(PortalFile.class, "clip.mp4").setName("clip.webm");
		run(VIEWER, "file=clip.webm");
		assertTrue(printed("type=\"video/webm\"/>"));
	}
}

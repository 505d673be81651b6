/*
 * Drives each form component, field and widget through the shared test host by fully qualified
 * class name and a list of scripted steps. It then checks the markup and messages the host printed
 * and the values written back to the store. The report is an ordered list of lines, so a test can
 * check what happened before what, as the BigDecimal editor test does with indexOf. data() points
 * every run at the components JSON. The value helper reads a field straight off a stored process
 * document, so assertions see what a component saved, not what it showed.
 */
package com.jallera.kit.ui.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.jallera.kit.KitTest;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Store;

/** The form components, fields and widgets of the kit, placed on a form of the stand-in's documents. */
class ComponentsTest extends KitTest {

	/**
	 * Package prefixes joined to a simple class name to give the class name that run expects.
	 */
	private static final String COMPONENTS = "com.jallera.kit.ui.form.components.";
	private static final String FIELDS = "com.jallera.kit.ui.fields.";
	private static final String WIDGETS = "com.jallera.kit.ui.widgets.";

	@Override
	protected String data() {
		return "../example/components.json";
	}

	/** A PNG of one pixel, as a signature pad sends it. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";

	/**
	 * Looks up the process document by name and returns the raw field value, so a test can check
	 * the stored type: Double, BigDecimal, byte array or list of files.
	 */
	private static Object value(String instance, String field) {
		return Store.get().find(ProcessResource.class, instance).getValue(field);
	}

	@Test
	void doubleInputShowsAndReadsThePortalFormat() throws Exception {
		// The typed "12 345,5" is parsed back to 12345.5 and echoed with two decimals and space
		// grouping as "12 345,50".
		run(COMPONENTS + "DoubleInputComponent", "instance:OR-1", "set:12 345,5", "validate");
		// The first render shows the document's existing amount, before the set step replaces it.
		assertTrue(printed("value=\"1 234 567,50\""));
		assertTrue(printed("value=\"12 345,50\""));
		assertEquals(12345.5, value("OR-1", "amount"));
	}

	@Test
	void doubleInputRefusesAValueOutOfRangeAndAnEmptyMandatoryValue() throws Exception {
		// "6 000 000" parses to 6000000.0, above the 5000000.0 maximum, so validation fails with
		// the range message. OR-2 has no amount at all, which hits the mandatory check instead.
		run(COMPONENTS + "DoubleInputComponent", "instance:OR-1", "set:6 000 000", "validate");
		assertTrue(printed("validate returned false"));
		assertTrue(printed("message: The value must lie between 0.0 and 5000000.0"));
		run(COMPONENTS + "DoubleInputComponent", "instance:OR-2", "validate");
		assertTrue(printed("message: A value is mandatory"));
	}

	@Test
	void bigDecimalAndFloatInputsUseTheirPortalFormats() throws Exception {
		// The BigDecimal input keeps all four typed decimals, 1234.5678, while the stored price is
		// shown as "19,990". The float input shows its value as "1,5".
		run(COMPONENTS + "BigDecimalInputComponent", "instance:OR-1", "set:1 234,5678");
		assertTrue(printed("value=\"19,990\""));
		assertEquals(new BigDecimal("1234.5678"), value("OR-1", "price"));
		run(COMPONENTS + "FloatInputComponent", "instance:OR-1");
		assertTrue(printed("value=\"1,5\""));
	}

	@Test
	void bigDecimalEditorRefusesAMinimumOverTheMaximum() throws Exception {
		// Validates twice: first with the settings the component already has, which fail, then
		// after max is set to 20, which passes.
		run(COMPONENTS + "BigDecimalInputComponentEditorExtension", "instance:OR-1", "component=price", "validate", "set:max=20", "validate");
		// Exactly two validate results are expected, one per validate step. The indexOf comparison
		// proves that the true came after the false.
		assertEquals(2, host.getReport().stream().filter(line -> line.startsWith("validate returned")).count());
		assertTrue(host.getReport().contains("validate returned false"));
		assertTrue(host.getReport().indexOf("validate returned true") > host.getReport().indexOf("validate returned false"));
	}

	@Test
	void doubleEditorRefusesAMinimumOverTheMaximumOnBothBounds() throws Exception {
		// A min of 2,5 over a max of 1 makes the editor report the same message twice, once for
		// each bound.
		run(COMPONENTS + "DoubleInputComponentEditorExtension", "instance:OR-1", "component=amount", "set:min=2,5", "set:max=1", "validate");
		assertTrue(printed("validate returned false"));
		assertEquals(2, host.getReport().stream().filter(line -> line.contains("message: The minimum is higher than the maximum")).count());
	}

	@Test
	void pdfPreviewPointsAtTheFirstAttachmentOfItsSourceField() throws Exception {
		// OR-1 has a PDF in the source field, so the iframe src points at the PDF display URL.
		// OR-2 has none, so the iframe is hidden with an empty src and the no-PDF span is shown.
		run(FIELDS + "PdfIframeField", "instance:OR-1");
		assertTrue(printed("src=\"http://localhost:8080/portal/navigation/displaypdf/get?a="));
		run(FIELDS + "PdfIframeField", "instance:OR-2");
		assertTrue(printed("<iframe src=\"\" style=\"width:300px;height:400px;display:none\">"));
		assertTrue(printed("<span class=\"no-pdf\" style=\"\">No PDF attached</span>"));
	}

	@Test
	void pdfPreviewTellsOfASourceFieldTheDocumentDoesNotHave() throws Exception {
		// A field parameter naming a field the document lacks ends in a message that names it,
		// written as "Scan".
		run(FIELDS + "PdfIframeField", "instance:OR-1", "field=scan");
		assertTrue(printed("<span class=\"no-pdf\" style=\"\">The document has no field Scan</span>"));
	}

	@Test
	void pdfLightboxButtonOpensThePdfInASitePageOnly() throws Exception {
		// Outside a site page no lightbox button is rendered. With site=true, the click navigates
		// into a lightbox with the PDF URL as a parameter.
		run(FIELDS + "PdfLightboxField", "instance:OR-1");
		assertFalse(printed("button openlightboxpdf"));
		run(FIELDS + "PdfLightboxField", "instance:OR-1", "site=true", "click:openlightboxpdf");
		assertTrue(printed("navigated to lightboxpdf/displaypdf in lightbox {url=http://localhost:8080/portal/navigation/displaypdf/get?a="));
	}

	@Test
	void fontSelectorListsOneTabPerStyleSheet() throws Exception {
		// One tab per style sheet, each labelled with its file name and served by the font view
		// provider.
		run(FIELDS + "FontSelectorField", "instance:OR-1");
		assertTrue(printed("label=\"a.css\""));
		assertTrue(printed("label=\"b.css\""));
		assertTrue(printed("provider=\"com.jallera.kit.ui.providers.views.FontViewProvider\""));
	}

	@Test
	void customSelectionSwitchesKindAndSubField() throws Exception {
		// Choosing customOption stores a fixed marker string in target and renders the typed-value
		// entry as selected. On OR-2, choosing customValue and then typing stores the typed text
		// itself.
		run(FIELDS + "CustomSelectionComponent", "instance:OR-1", "select:customOption");
		assertTrue(printed("<option value=\"customValue\" selected>Typed value</option>"));
		assertEquals("vdocCustomOption", value("OR-1", "target"));
		run(FIELDS + "CustomSelectionComponent", "instance:OR-2", "select:customValue", "set:xyz");
		assertEquals("xyz", value("OR-2", "target"));
	}

	@Test
	void hyperlinkFieldLinksTheSelectedDocumentInANewWindow() throws Exception {
		// The link leads to the page of the selected document, OR-2, and opens in a new window.
		run(FIELDS + "SingleSelectorHyperLinkField", "instance:OR-1");
		assertTrue(printed("href=\"http://localhost:8080/portal/workflowInstance/"));
		assertTrue(printed("target=\"_blank\">OR-2</a>"));
	}

	@Test
	void signatureStoresTheDrawingAsAnAttachmentAndClearsIt() throws Exception {
		// The first validate fails because no signature exists yet. The save event carries a data
		// URL of a PNG, after which validate passes and save stores the drawing as signature.png.
		run(COMPONENTS + "SignatureComponent", "instance:OR-1", "validate", "event:savesignatureevent={\"jsonUrl\":\"data:image/png;base64," + PNG + "\"}", "validate", "save");
		assertEquals(List.of("validate returned false", "validate returned true"), host.getReport().stream().filter(line -> line.startsWith("validate")).collect(Collectors.toList()));
		assertEquals("[dbFile signature.png]", value("OR-1", "signature").toString());
		// Opening the form again replays the stored data URL into the pad through fromDataURL. The
		// clear event then leaves an empty list in the field.
		run(COMPONENTS + "SignatureComponent", "instance:OR-1", "event:clearsignatureevent");
		assertEquals(List.of(), value("OR-1", "signature"));
		assertTrue(printed("signaturePad_ctl1.fromDataURL(\"data:image/png;base64," + PNG + "\");"));
	}

	@Test
	void singleDatabaseSelectorStoresThePickedRowAndMapsItsCityIntoTheForm() throws Exception {
		// pick:2 selects the second row. The component stores that row as XML bytes in client and
		// copies its city column into the city field.
		run(COMPONENTS + "SingleDatabaseSelectorComponent", "instance:OR-1", "pick:2");
		assertTrue(new String((byte[]) value("OR-1", "client"), StandardCharsets.UTF_8).contains("<field name=\"NAME\" type=\"string\">Globex</field>"));
		assertEquals("Nantes", value("OR-1", "city"));
	}

	@Test
	void multipleDatabaseSelectorStoresEachPickedRow() throws Exception {
		// pick:1,3 keeps rows one and three only, so the second row's name must be absent.
		run(COMPONENTS + "MultipleDatabaseSelectorComponent", "instance:OR-1", "pick:1,3");
		String stored = new String((byte[]) value("OR-1", "clients"), StandardCharsets.UTF_8);
		assertTrue(stored.contains("ACME") && stored.contains("Initech") && !stored.contains("Globex"));
	}

	@Test
	void databaseSelectorsKeepTheStoredRowsThroughOpenAndSave() throws Exception {
		// The bytes captured before opening and saving must come back unchanged, so neither
		// component may rewrite rows it did not edit.
		byte[] client = (byte[]) value("OR-2", "client");
		byte[] clients = (byte[]) value("OR-2", "clients");
		run(COMPONENTS + "SingleDatabaseSelectorComponent", "instance:OR-2", "save");
		run(COMPONENTS + "MultipleDatabaseSelectorComponent", "instance:OR-2", "save");
		assertArrayEquals(client, (byte[]) value("OR-2", "client"));
		assertArrayEquals(clients, (byte[]) value("OR-2", "clients"));
	}

	@Test
	void resourcesTreeCountsEachStatusAndOpensTheFilteredView() throws Exception {
		// Each status node counts one document. Opening Status Open runs a query filtered on that
		// status and lists only the matching document. The first tree has no Cancelled node at
		// all, while tree2 shows it with a count of zero.
		run(COMPONENTS + "FilteredResourcesTreeComponent", "instance:OR-1", "open:Status Open");
		assertTrue(printed("<li class=\"closed\">Status Open (1)</li><li class=\"closed\">Status Closed (1)</li></ul>"));
		assertTrue(printed("SELECT sys_Title, status FROM Order WHERE status = 'Open'"));
		assertTrue(printed("[ ] OR-1: Chairs | Open"));
		assertFalse(printed("Cancelled"));
		run(COMPONENTS + "FilteredResourcesTreeComponent", "instance:OR-1", "field=tree2");
		assertTrue(printed("<li class=\"closed\">Status Cancelled (0)</li>"));
	}

	@Test
	void resourcesTreeEditorScopesThePropertySelectorsAndOffersTheViewsOfTheScope() throws Exception {
		// Setting the scope to a table narrows the property selectors to that catalog's URIs and
		// refills the view lists. One list offers the scope's view, and another offers only
		// DEFAULT.
		run(COMPONENTS + "FilteredResourcesTreeComponentEditor", "instance:OR-1", "component=tree", "set:scope=table:Favorites");
		assertTrue(printed("SelectorField propertyFilterLevel1 = property status {scope=uri://vdoc/catalog/"));
		assertTrue(printed("text viewName = \"AllOrders\" options [AllOrders=AllOrders]"));
		assertTrue(printed("text viewName = null options [DEFAULT=DEFAULT]"));
	}

	@Test
	void audioAndVideoWidgetsWriteTheirPlayers() throws Exception {
		// Parameters prefixed with "attribute." go straight onto the tag, and a source is given as
		// url|mime type.
		run(WIDGETS + "AudioWidget", "autoplay=true", "attribute.controls=1", "source=talk.mp3|audio/mpeg");
		assertTrue(printed(" controls=\"1\" autoplay><source src=\"talk.mp3\" type=\"audio/mpeg\"/></audio>"));
		run(WIDGETS + "VideoWidget", "width=640", "height=360", "source=clip.mp4|video/mp4");
		assertTrue(printed("width=\"640\" height=\"360\""));
		assertTrue(printed("<source src=\"clip.mp4\" type=\"video/mp4\"/></video>"));
	}
}

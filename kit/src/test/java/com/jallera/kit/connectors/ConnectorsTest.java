/*
 * Exercises the workflow connectors by running each class through the KitTest harness on the
 * connectors data set, then reading the changed resources back from the Store. The classes run are
 * services, treatments, their editors, a print button, a storage extension, a script function and
 * an export agent. The helpers resource, names and text fetch an instance by name, list the file
 * names of an attachment field, and decode one file as UTF-8, so assertions can match the plain
 * text that the document code writes. Before a run, tests may change instance fields, attachments,
 * configuration properties, print models or task names. After it, they check output fields, files
 * under target/example, SDKException messages or lines printed by the harness. Settings reach run
 * as extra "key=value" strings after the target.
 */
package com.jallera.kit.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.graph.domain.Task;
import com.jallera.kit.KitTest;
import com.jallera.kit.utils.ThreadLocalUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Store;

/** The workflow connectors (services and treatments) run as the host runs them. */
class ConnectorsTest extends KitTest {

	/**
	 * Package prefixes that are joined with a relative class name, so each run call names a fully
	 * qualified connector class.
	 */
	private static final String SERVICES = "com.jallera.kit.connectors.services.";
	private static final String TREATMENTS = "com.jallera.kit.connectors.treatments.";

	@Override
	protected String data() {
		return "../example/connectors.json";
	}

	/**
	 * Finds a process resource by the same name that the "instance:" targets use, such as REQ-1,
	 * REQ-2 or the table line REQ-1-L1.
	 */
	static ProcessResource resource(String name) {
		return Store.get().find(ProcessResource.class, name);
	}

	/** The names of the files of a field. */
	static String names(String instance, String field) {
		// An unset field gives null, while an emptied field gives "[]". The list's toString keeps
		// field order, as in "[c.pdf, n.pdf]".
		Object value = resource(instance).getValue(field);
		return value == null ? null : ((Collection<?>) value).stream().map(item -> ((IAttachment) item).getName()).collect(Collectors.toList()).toString();
	}

	/** The text of the file of that name in a field (the Aspose stand-in's plain form). */
	static String text(String instance, String field, String name) {
		// The first attachment with a matching name wins, and its bytes are decoded as UTF-8. If
		// no file has that name, an AssertionError fails the test and names the field.
		for (Object item : (Collection<?>) resource(instance).getValue(field)) {
			if (((IAttachment) item).getName().equals(name)) {
				return new String(((IAttachment) item).getContent(), StandardCharsets.UTF_8);
			}
		}
		throw new AssertionError("No " + name + " in " + field);
	}

	@Test
	void extensionsServiceRunsTheCustomClassWhichPublishesTheContext() throws Exception {
		// The service must return 1, and the thread-local current resource must afterwards be the
		// very REQ-1 object, which assertSame checks by identity.
		assertEquals(1, run(SERVICES + "extensions.ExtensionsExecuteService", "instance:REQ-1"));
		assertSame(resource("REQ-1"), ThreadLocalUtils.get(ThreadLocalUtils.CURRENT_RESOURCE));
	}

	@Test
	void extensionsServiceRefusesAnUnknownOrMissingClass() {
		// There are two refusals. An unknown class gives an SDKException with this exact message,
		// and an empty class setting ("text:" with nothing after it) gives an
		// IllegalArgumentException instead.
		SDKException error = assertThrows(SDKException.class, () -> run(SERVICES + "extensions.ExtensionsExecuteService", "instance:REQ-1", "fieldInputClassName=foo.Bar"));
		assertEquals("Unable to find 'foo.Bar' class.", error.getMessage());
		assertThrows(IllegalArgumentException.class, () -> run(SERVICES + "extensions.ExtensionsExecuteService", "instance:REQ-1", "fieldInputClassName=text:"));
	}

	@Test
	void publishMovesTheNewAttachmentsIntoTheAttachmentField() throws Exception {
		// The publish connector moves the files of NewDocs into Docs, so Docs ends with both c.pdf
		// and n.pdf and NewDocs is left as an empty list, not null.
		assertEquals(1, run(SERVICES + "extensions.ExtensionsExecuteService", "instance:REQ-1", "connector=publish"));
		assertEquals("[c.pdf, n.pdf]", names("REQ-1", "Docs"));
		assertEquals("[]", names("REQ-1", "NewDocs"));
	}

	@Test
	void publishRefusesAFieldTheDocumentDoesNotHave() {
		((com.galtefen.vdoc.configuration.domain.Configuration) resource("REQ-1").getCatalog().getConfiguration())
				.putProperty("vdoc.kit.behaviors.publish.Req.fields.newattachment.name", "Missing");
		SDKException error = assertThrows(SDKException.class, () -> run(SERVICES + "extensions.ExtensionsExecuteService", "instance:REQ-1", "connector=publish"));
		assertTrue(error.getMessage().contains("The 'Missing' field does not exist!"), error.getMessage());
	}

	@Test
	void copyAttachmentsSkipsIdenticalFilesAndRenamesClashes() throws Exception {
		run(SERVICES + "attachment.CopyAttachmentService", "instance:REQ-2");
		// Into Out, a file already there with the same content is skipped, and a same-named file
		// with other content gets a numeric suffix, as c.pdf gives c2.pdf.
		assertEquals("[a.pdf, c.pdf, c2.pdf]", names("REQ-2", "Out"));
		// The key of a file is its CRC and its name: the renamed copy c2.pdf does not match c.pdf, so a second run copies it again.
		run(TREATMENTS + "attachment.CopyAttachmentTreatment", "instance:REQ-2");
		assertEquals("[a.pdf, c.pdf, c2.pdf, c3.pdf]", names("REQ-2", "Out"));
	}

	@Test
	void treatmentsEmptyAFieldAndAddALibraryFile() throws Exception {
		// The delete treatment leaves Docs as an empty list, and the add treatment puts the
		// library file notes.docx into REQ-1's Out.
		run(TREATMENTS + "attachment.DeleteAttachmentsTreatment", "instance:REQ-2");
		assertEquals("[]", names("REQ-2", "Docs"));
		run(TREATMENTS + "attachment.AddAttachmentsTreatment", "instance:REQ-1");
		assertEquals("[notes.docx]", names("REQ-1", "Out"));
	}

	@Test
	void libraryNodeSettingsAreTheLibrarysFiles() throws Exception {
		// A "node:" setting addresses a library file by its path. The second run uses such a node
		// as the Word template and then reads the produced PDF.
		run(TREATMENTS + "attachment.AddAttachmentsTreatment", "instance:REQ-1", "inputFileType=node:Models/templates/notes.docx");
		assertEquals("[notes.docx]", names("REQ-1", "Out"));
		run(SERVICES + "valuation.ValuationService", "instance:REQ-1", "connector=word", "inputFileType=node:Models/templates/model.docx");
		assertTrue(text("REQ-1", "Out", "model.pdf").contains("TEXT Contract REQ-1: Supply contract\n"));
	}

	@Test
	void exportWritesTheXmlAndAZipOfTheFieldsThatHoldFiles() throws Exception {
		// Counts the history events before the export, so the last check can require exactly one
		// new event.
		int events = resource("REQ-2").getHistory().getEvents().size();
		run(TREATMENTS + "export.ExportXmlTreatment", "instance:REQ-2");
		assertTrue(new File("target/example/export/Export REQ-2.xml").isFile());
		// The ZIP entries are named "field/file". Only the fields that hold files appear in it.
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile("target/example/export/Export REQ-2.zip")) {
			// REQ-2's attachment field Marks holds no file.
			assertTrue(zip.getEntry("Docs/a.pdf") != null && zip.getEntry("Out/c.pdf") != null);
		}
		// After the run, nothing named after the export title without an extension may remain in
		// the export folder.
		assertFalse(new File("target/example/export/Export REQ-2").exists());
		assertEquals(events + 1, resource("REQ-2").getHistory().getEvents().size());
	}

	@Test
	void exportNamesTheFileAfterANumberField() throws Exception {
		// The ${amount} placeholder takes REQ-1's number field, so the title becomes "Export 1000"
		// with no decimal part.
		run(TREATMENTS + "export.ExportXmlTreatment", "instance:REQ-1", "fldTitle=Export ${amount}");
		assertTrue(new File("target/example/export/Export 1000.xml").isFile());
	}

	@Test
	void wordTemplateIsFilledByMailMergeWithTableAndHistoryRegions() throws Exception {
		// The word connector fills the model and notes templates and gives PDFs. The table region
		// repeats once per line item (Pens, Paper, Ink), and the history region repeats once per
		// action (Submit, Approve).
		run(SERVICES + "valuation.ValuationService", "instance:REQ-1", "connector=word");
		assertEquals("[model.pdf, notes.pdf]", names("REQ-1", "Out"));
		String pdf = text("REQ-1", "Out", "model.pdf");
		assertTrue(pdf.contains("TEXT Contract REQ-1: Supply contract\nTEXT Country: France, total 1000\nTEXT Line | Amount\nTEXT Pens | 12.5\nTEXT Paper | 40.0\nTEXT Ink | 7.25\nTEXT Done: Submit\nTEXT Done: Approve\nTEXT Signed \n"), pdf);
	}

	@Test
	void wordTemplateMergesAViewRegion() throws Exception {
		// The view's protocol URI is used as the TableStart/TableEnd region name, so the region
		// repeats once per row of the view, here REQ-1 and then REQ-2.
		String view = Store.get().find(com.galtefen.vdp.view.domain.View.class, "AllRequests").getProtocolURI(true);
		// Empties Marks, so the view template is the only file that the service reads from that
		// field.
		resource("REQ-1").setValue("Marks", null);
		com.galtefen.vdoc.sdk.Modules.getWorkflowModule().addAttachment(resource("REQ-1"), "Marks", "view.docx", new java.io.ByteArrayInputStream(("PLAIN-OFFICE 1 WORD\n"
				+ "P {field MERGEFIELD TableStart:" + view + "}{/field}Request {field MERGEFIELD sys_Reference}{/field}{field MERGEFIELD TableEnd:" + view + "}{/field}\n")
				.getBytes(StandardCharsets.UTF_8)));
		run(SERVICES + "valuation.ValuationService", "instance:REQ-1", "connector=word", "inputFileType=property:Marks");
		assertTrue(text("REQ-1", "Out", "view.pdf").contains("TEXT Request REQ-1\nTEXT Request REQ-2\n"), text("REQ-1", "Out", "view.pdf"));
	}

	@Test
	void wordTemplateMergesAPeriodWithoutAConfiguredFormat() throws Exception {
		// 43200000 ms is twelve hours after the epoch and 86400000 ms is one day, so the period
		// ends two days after it starts. With no configured format, the merged text uses the LG_
		// labels and year-month-day days.
		resource("REQ-1").setValue("stay", new com.galtefen.vdoc.sdk.structs.Period(new java.util.Date(43200000L), new java.util.Date(43200000L + 86400000L * 2)));
		com.galtefen.vdoc.sdk.Modules.getWorkflowModule().addAttachment(resource("REQ-1"), "Marks", "stay.docx", new java.io.ByteArrayInputStream(
				"PLAIN-OFFICE 1 WORD\nP Stay {field MERGEFIELD stay}{/field}\n".getBytes(StandardCharsets.UTF_8)));
		run(SERVICES + "valuation.ValuationService", "instance:REQ-1", "connector=word", "inputFileType=property:Marks");
		assertTrue(text("REQ-1", "Out", "stay.pdf").contains("TEXT Stay LG_DATE_PERIOD_FROM 1970-01-01 LG_DATE_PERIOD_TO 1970-01-03\n"), text("REQ-1", "Out", "stay.pdf"));
	}

	@Test
	void wordTemplateIsFilledByBookmarksWithOneRowPerTableLine() throws Exception {
		// The marks connector fills bookmarks and keeps the DOCX. Each table line becomes one ROW
		// of two CELLs, and amounts get two decimals, so 12.5 gives 12.50.
		run(SERVICES + "valuation.ValuationService", "instance:REQ-1", "connector=marks");
		String docx = text("REQ-1", "Out", "marks.docx");
		assertTrue(docx.contains("{bookmark sys_Title}Supply contract{/bookmark sys_Title}"), docx);
		assertTrue(docx.contains("ROW\nCELL\nP Pens\nCELL\nP 12.50\nROW\nCELL\nP Paper\nCELL\nP 40.00\nROW\nCELL\nP Ink\nCELL\nP 7.25\nEND TABLE"), docx);
	}

	@Test
	void excelAndPowerPointTemplatesAreFilled() throws Exception {
		// In the workbook, B1 takes the reference and each table line fills one row from row 5
		// onward. In the deck, the title and the country must appear.
		run(SERVICES + "valuation.ValuationCellService", "instance:REQ-1", "connector=cells");
		String book = text("REQ-1", "Out", "book.xlsx");
		assertTrue(book.contains("B1: REQ-1\n") && book.contains("A5: Pens\nB5: 12.50\nA6: Paper\nB6: 40.00\nA7: Ink\nB7: 7.25\n"), book);
		run(SERVICES + "valuation.ValuationSlideService", "instance:REQ-1", "connector=slides");
		String deck = text("REQ-1", "Out", "deck.pptx");
		assertTrue(deck.contains(": Supply contract\n") && deck.contains(": France\n"), deck);
	}

	@Test
	void conversionGivesPdfsWithTheRightsWithdrawn() throws Exception {
		// The conversion gives book.pdf and deck.pdf with print and copy turned off and modify
		// left on. A PNG taken from the Images library is then refused by its extension.
		run(SERVICES + "valuation.ConversionService", "instance:REQ-1", "connector=convert");
		assertEquals("[book.pdf, deck.pdf]", names("REQ-1", "Out"));
		assertTrue(text("REQ-1", "Out", "book.pdf").contains("PERMISSIONS print=false copy=false modify=true\n"));
		SDKException error = assertThrows(SDKException.class, () -> run(SERVICES + "valuation.ConversionService", "instance:REQ-1", "connector=convert",
				"inputFileType=/Logos/logo.png", "inputLibrary=library:Images"));
		assertTrue(error.getMessage().contains("The extension png is not allowed"), error.getMessage());
	}

	@Test
	void treatmentsFillAndConvertTheInstanceTemplates() throws Exception {
		// Each treatment writes into Out in turn. The conversion treatment's permissions are the
		// reverse of the service's: print and copy on, modify off.
		run(TREATMENTS + "valuation.ValuationTreatment", "instance:REQ-1");
		assertTrue(text("REQ-1", "Out", "model.pdf").contains("TEXT Ink | 7.25\n"));
		run(TREATMENTS + "valuation.ValuationCellTreatment", "instance:REQ-1");
		assertTrue(text("REQ-1", "Out", "book.pdf").contains("TEXT Reference | REQ-1\n"));
		run(TREATMENTS + "valuation.ValuationSlideTreatment", "instance:REQ-1");
		assertTrue(text("REQ-1", "Out", "deck.pdf").contains("TEXT France\n"));
		run(TREATMENTS + "valuation.ConversionTreatment", "instance:REQ-1");
		assertTrue(text("REQ-1", "Out", "deck.pdf").contains("PERMISSIONS print=true copy=true modify=false\n"));
	}

	@Test
	void stampTreatmentsGiveUpWithoutAnAsposeLicence() throws Exception {
		// Both stamp treatments return 0 and leave REQ-2's Out unchanged at a.pdf and c.pdf.
		assertEquals(0, run(TREATMENTS + "document.DocumentImageStampTreatmentConnector", "instance:REQ-2"));
		assertEquals(0, run(TREATMENTS + "document.DocumentTextStampTreatmentConnector", "instance:REQ-2"));
		assertEquals("[a.pdf, c.pdf]", names("REQ-2", "Out"));
	}

	@Test
	void editorsScopeTheirSelectorsAndRefuseWrongSettings() throws Exception {
		// With valid settings the editor returns true and prints the target selector scoped to the
		// instance definition's protocol URI. Choosing Docs, the same field as the source, makes
		// it return false with the printed error.
		assertEquals(true, run(TREATMENTS + "attachment.CopyAttachmentTreatmentEditor", "task:Archive", "connector=copyT"));
		assertTrue(printed("SelectorField fldTargetAttachment = property Out {scope=" + resource("REQ-1").getDefinition().getProtocolURI() + "}"));
		assertEquals(false, run(TREATMENTS + "attachment.CopyAttachmentTreatmentEditor", "task:Archive", "connector=copyT", "fldTargetAttachment=property:Docs"));
		assertTrue(printed("(error: The source and the target must differ)"));
		// The extension editor rejects an unknown class, and the copy service editor rejects Out
		// as the source field. Both return false.
		assertEquals(false, run(SERVICES + "extensions.ExtensionsExecuteServiceEditor", "workflow:Req_1.0", "connector=ext", "fieldInputClassName=foo.Bar"));
		assertTrue(printed("CtlTextBox fieldInputClassName = foo.Bar (error: Class not found)"));
		assertEquals(false, run(SERVICES + "attachment.CopyAttachmentServiceEditor", "workflow:Req_1.0", "connector=copyS", "fldSourceAttachment=property:Out"));
	}

	@Test
	void wordEditorShowsThePdfOptionsOnlyForPdfOutput() throws Exception {
		// With PDF output turned off, the sheet must hide the acceptAllRevisions and inputLibrary
		// entries.
		run(TREATMENTS + "valuation.WordValorizationTreamentEditor", "task:Archive", "connector=wordT", "outputExportPDF=false");
		assertTrue(printed("sheet entry acceptAllRevisions hidden") && printed("sheet entry inputLibrary hidden"));
	}

	@Test
	void formModuleFillsTheContentControls() throws Exception {
		// The script loads form.docx, sets a text, a boolean and a date, and also sets the tag
		// "nothing". It saves with format code 20 and returns the saved text as a string. The true
		// boolean shows as the U+2612 ballot box, and Date(0) shows as day/month/year.
		Object document = run("com.jallera.kit.functions.ExtendedScriptFunction", "var f = Packages.com.jallera.kit.external.aspose.FormModule.loadForm(\"target/example/files/form.docx\");"
				+ " f.setValue(\"name\", \"Bob\"); f.setValue(\"ok\", true); f.setValue(\"when\", new java.util.Date(0)); f.setValue(\"nothing\", 1);"
				+ " var o = new java.io.ByteArrayOutputStream(); f.getDocument().save(o, 20); String(o.toString(\"UTF-8\"))", "row=instance:REQ-1");
		assertTrue(String.valueOf(document).contains("{sdt tag=name type=plainText}Bob{/sdt}\nP Agreed: {sdt tag=ok type=checkbox}\u2612{/sdt}\nP Date: {sdt tag=when type=date}01/01/1970{/sdt}"),
				String.valueOf(document));
	}

	@Test
	void printButtonGivesThePdfOfThePrintModel() throws Exception {
		// Clicking asposePrint must print the button as hidden and a download link by guid, and
		// must also store "Print REQ-1.pdf" in Out.
		run("com.jallera.kit.ui.providers.forms.AsposePrintButtonDocumentExtension", "instance:REQ-1", "click:asposePrint");
		assertTrue(printed("button print \"print\" (hidden)") && printed("/navigation/downloadguid/get?guid="));
		assertTrue(text("REQ-1", "Out", "Print REQ-1.pdf").contains("TEXT Contract REQ-1: Supply contract\n"));
	}

	@Test
	void printModelLinksRefuseASecondLinkForTheSameWorkflowOrProcess() throws Exception {
		String extension = "com.jallera.kit.ui.extensions.storage.PrintModelStorageResourceExtension";
		// A link for the Req container and its Req_1.0 workflow in English is refused because
		// PML-1 already serves it, so save returns false. The Rev container alone clashes with
		// PML-2, and its workflow list then offers only Rev_1.0.
		run(extension, "table:PrintModelLink", "set:workflowContainerLinked=container:Req", "set:workflowsLinked=list:workflow:Req_1.0", "set:language=en", "save");
		assertTrue(printed("save returned false") && printed("alert: The print model PML-1 already serves this workflow"));
		run(extension, "table:PrintModelLink", "set:workflowContainerLinked=container:Rev", "set:language=en", "save");
		assertTrue(printed("alert: The print model PML-2 already serves this process") && printed("CtlAutocompleteMultipleList options [Rev_1.0]"));
	}

	@Test
	void valuationWithoutAValorizationTypeSavesTheTemplateUnfilled() throws Exception {
		// With valorizationType=null, the template is saved with its merge fields left as «name»
		// placeholders, whether through the treatment or the service.
		run(TREATMENTS + "valuation.ValuationTreatment", "instance:REQ-1", "valorizationType=null");
		assertTrue(text("REQ-1", "Out", "model.pdf").contains("TEXT Contract \u00absys_Reference\u00bb: \u00absys_Title\u00bb\n"));
		run(SERVICES + "valuation.ValuationService", "instance:REQ-1", "connector=word", "valorizationType=null");
		assertTrue(text("REQ-1", "Out", "model.pdf").contains("TEXT Contract \u00absys_Reference\u00bb: \u00absys_Title\u00bb\n"));
	}

	@Test
	void pdfOutputNameKeepsTheDotsBeforeItsExtension() throws Exception {
		// For "Offer v1.0.0", only the last dot segment counts as an extension and is replaced,
		// giving "Offer v1.0.pdf".
		run(TREATMENTS + "valuation.ValuationTreatment", "instance:REQ-1", "outputFileName=Offer v1.0.0");
		assertEquals("[Offer v1.0.pdf, Offer v1.0.pdf]", names("REQ-1", "Out"));
		run(SERVICES + "valuation.ValuationService", "instance:REQ-1", "connector=word", "outputFileName=Offer v1.0.0");
		assertEquals("[Offer v1.0.pdf, Offer v1.0.pdf]", names("REQ-1", "Out"));
	}

	@Test
	void odsAndOdpTemplatesGiveXlsxAndPptxFiles() throws Exception {
		// Empties Marks, then gives it .ods and .odp copies of the text of the book and deck
		// templates.
		resource("REQ-1").setValue("Marks", null);
		for (String name : new String[] { "book.xlsx", "deck.pptx" }) {
			// Each replace matches only one of the two names, so book.xlsx gives book.ods and
			// deck.pptx gives deck.odp.
			String other = name.replace(".xlsx", ".ods").replace(".pptx", ".odp");
			com.galtefen.vdoc.sdk.Modules.getWorkflowModule().addAttachment(resource("REQ-1"), "Marks", other,
					new java.io.ByteArrayInputStream(text("REQ-1", "Templates", name).getBytes(StandardCharsets.UTF_8)));
		}
		// Both the services and the treatments, with PDF export turned off, turn the OpenDocument
		// templates into .xlsx and .pptx files.
		run(SERVICES + "valuation.ValuationCellService", "instance:REQ-1", "connector=cells", "inputFileType=property:Marks");
		assertEquals("[book.xlsx]", names("REQ-1", "Out"));
		run(SERVICES + "valuation.ValuationSlideService", "instance:REQ-1", "connector=slides", "inputFileType=property:Marks");
		assertEquals("[deck.pptx]", names("REQ-1", "Out"));
		run(TREATMENTS + "valuation.ValuationCellTreatment", "instance:REQ-1", "inputFileType=property:Marks", "outputExportPDF=false");
		assertEquals("[book.xlsx]", names("REQ-1", "Out"));
		run(TREATMENTS + "valuation.ValuationSlideTreatment", "instance:REQ-1", "inputFileType=property:Marks", "outputExportPDF=false");
		assertEquals("[deck.pptx]", names("REQ-1", "Out"));
	}

	/** The print model PML-1 (Req_1.0, language en). */
	static ProcessStorageResource printModel() {
		// Takes the first print-model row whose sys_Reference is PML-1.
		return Store.get().first(ProcessStorageResource.class, row -> "PML-1".equals(row.getValue("sys_Reference")));
	}

	@Test
	void wordTemplateFailsWhenTheHistoryExtensionDoesNotLoad() {
		// The model's history element names a class that cannot be loaded, so the run must fail
		// with that class in the message and leave Out empty.
		printModel().setValue("modelDefinition", "<model><history name=\"historyActions\" extension=\"foo.Bar\"/></model>");
		SDKException error = assertThrows(SDKException.class, () -> run(SERVICES + "valuation.ValuationService", "instance:REQ-1", "connector=word", "fileLanguage=en"));
		assertTrue(error.getMessage().contains("Unable to load history extension foo.Bar"), error.getMessage());
		assertEquals("[]", names("REQ-1", "Out"));
	}

	@Test
	void actionHistoryBookmarkFindsATaskWhoseNameHoldsUnderscores() throws Exception {
		IWorkflowInstance instance = (IWorkflowInstance) resource("REQ-1");
		// Finds the Draft task of REQ-1's own workflow, comparing workflows by identity. It is
		// renamed so that the bookmark H_Legal_review_fulFiller has underscores both inside the
		// task name and as separators.
		Task task = Store.get().first(Task.class, item -> item.getWorkflow() == instance.getWorkflow() && item.getName().equals("Draft"));
		task.setName("Legal_review");
		// Adds a manual task instance for REQ-1 that a directory user ends with Submit. The
		// bookmark must then read LG_BY followed by that user's full name.
		Store.get().add(new ManualTaskInstance(task, instance, new Date(), null, true)).end(Store.get().find(User.class, "jdoe"), "Submit");
		resource("REQ-1").setValue("Marks", null);
		Modules.getWorkflowModule().addAttachment(resource("REQ-1"), "Marks", "task.docx", new ByteArrayInputStream(
				"PLAIN-OFFICE 1 WORD\nP Reviewed {bookmark H_Legal_review_fulFiller}who{/bookmark H_Legal_review_fulFiller}\n".getBytes(StandardCharsets.UTF_8)));
		run(SERVICES + "valuation.ValuationService", "instance:REQ-1", "connector=marks");
		String docx = text("REQ-1", "Out", "task.docx");
		assertTrue(docx.contains("{bookmark H_Legal_review_fulFiller}LG_BY John Doe{/bookmark H_Legal_review_fulFiller}"), docx);
	}

	@Test
	void attachmentPictureReplacesThePicturesOfItsCell() throws Exception {
		// The template gets two inline pictures, both anchored at B2.
		String red = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
		String blue = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC";
		resource("REQ-1").setValue("Docs", null);
		// Docs then holds only logo.png, and the RANGE line binds the Docs field to cell B2.
		Modules.getWorkflowModule().addAttachment(resource("REQ-1"), "Docs", new File("target/example/files/logo.png"));
		resource("REQ-1").setValue("Marks", null);
		Modules.getWorkflowModule().addAttachment(resource("REQ-1"), "Marks", "pics.xlsx", new ByteArrayInputStream(("PLAIN-OFFICE 1 CELLS\nSHEET Offer\nA2: Logo\n"
				+ "PICTURE B2 png=" + red + "\nPICTURE B2 png=" + blue + "\nRANGE Docs B2\n").getBytes(StandardCharsets.UTF_8)));
		run(SERVICES + "valuation.ValuationCellService", "instance:REQ-1", "connector=cells", "inputFileType=property:Marks");
		String book = text("REQ-1", "Out", "pics.xlsx");
		// Only the logo (4 x 2 pixels, against 1 x 1 for the template's pictures) stays at B2.
		assertEquals(2, book.split("PICTURE ").length, book);
		// This prefix differs from the start of both template pictures' data, so it identifies the
		// logo.
		assertTrue(book.contains("PICTURE B2 png=iVBORw0KGgoAAAANSUhEUgAAAAQAAAAC"), book);
	}

	@Test
	void printFileNameKeepsTheDotsBeforeItsExtension() throws Exception {
		// The dot segments of the print file name are kept up to the last one, which is taken as
		// an extension and replaced by .pdf.
		printModel().setValue("fileName", "Print ${sys_Reference} 2026.05.05");
		run("com.jallera.kit.ui.providers.forms.AsposePrintButtonDocumentExtension", "instance:REQ-1", "click:asposePrint");
		assertEquals("[Print REQ-1 2026.05.pdf]", names("REQ-1", "Out"));
	}

	@Test
	void excelExportWritesTheFilesOfEachTableRowUnderTheRowsOwnName() throws Exception {
		// Adds an attachments property "files" to REQ-1-L1's definition, which REQ-1-L2 also uses
		// on the next lines. Both lines then receive a note.txt with different text.
		com.galtefen.vdp.resource.domain.ResourceDefinition lines = resource("REQ-1-L1").getDefinition();
		lines.addProperty(new com.galtefen.vdp.resource.domain.Property("files", lines, "attachments"));
		Modules.getWorkflowModule().addAttachment(resource("REQ-1-L1"), "files", "note.txt", new ByteArrayInputStream("Pens".getBytes(StandardCharsets.UTF_8)));
		Modules.getWorkflowModule().addAttachment(resource("REQ-1-L2"), "files", "note.txt", new ByteArrayInputStream("Paper".getBytes(StandardCharsets.UTF_8)));
		// The agent exports the view's rows into one workbook in English, including the Lines
		// table field, under target/example/excel.
		agent("excel", "com.jallera.kit.agents.ExportResourceToExcelAgent", "<configuration><project-uri>"
				+ Store.get().find(com.galtefen.vdoc.project.domain.Project.class, "Contracts").getProtocolURI() + "</project-uri><view-uri>"
				+ Store.get().find(com.galtefen.vdp.view.domain.View.class, "AllRequests").getProtocolURI() + "</view-uri><output-folder>target/example/excel</output-folder>"
				+ "<output-filename>requests</output-filename><language>en</language><separated-files>false</separated-files>"
				+ "<fields-to-export><fieldname>Lines</fieldname></fields-to-export></configuration>");
		run("com.jallera.kit.agents.ExportResourceToExcelAgent", "agent=excel");
		// Each row's files go under "Lines/<row name>/files", so the two same-named notes stay
		// apart and keep their own content.
		assertEquals("Pens", java.nio.file.Files.readString(java.nio.file.Path.of("target/example/excel/Lines/REQ-1-L1/files/note.txt")));
		assertEquals("Paper", java.nio.file.Files.readString(java.nio.file.Path.of("target/example/excel/Lines/REQ-1-L2/files/note.txt")));
	}
}

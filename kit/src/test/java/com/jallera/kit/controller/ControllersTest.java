/*
 * Sends HTTP requests to the kit's controllers through run and reads the Request it returns for
 * body, redirect, content type and headers. Paths hold @{...} placeholders for objects of the
 * controllers data set; a bare login in their place ends in an error answer. The API controller
 * tests cover the directory and workflow routes. The debug, PDF and download controller tests also
 * check their effects in the host report, the upload directory and the session.
 */
package com.jallera.kit.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdp.ui.framework.Constants;
import com.jallera.kit.KitTest;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Request;
import standin.Store;

/** The HTTP controllers, sent requests as the host's controller dispatch does. */
class ControllersTest extends KitTest {

	private static final String API = "com.jallera.kit.controller.v1.ApiController";
	private static final String V1 = "/controller/api/v1/";
	/**
	 * Base path of one catalog in one project; the list and workflow tests append their route to
	 * it.
	 */
	private static final String CATALOG = V1 + "workflow/projects/@{id:project:Purchases}/catalogs/@{id:catalog:PurchaseCatalog}/";

	@Override
	protected String data() {
		return "../example/controllers.json";
	}

	/**
	 * Casts the run's result to the Request the controller answered and returns only its body, for
	 * tests that check nothing but the text.
	 */
	private String body(String className, String... words) throws Exception {
		return ((Request) run(className, words)).getBody();
	}

	@Test
	void directoryRoutesAnswerUsersAndAddMembers() throws Exception {
		// The user route answers JSON with the login and first name from the data set. Adding the
		// user to a group then shows in that user's groups. Posting the same member to an
		// organization answers an empty result list.
		assertTrue(body(API, "GET", V1 + "directory/users/@{id:user:jdoe}").contains("\"login\":\"jdoe\",\"firstName\":\"John\""));
		assertEquals("{\"result\":[{\"success\":\"addMembersToGroup\",\"message\":\"John Doe was successfully added to 'Approvers' group.\"}]}",
				body(API, "POST", V1 + "directory/groups/@{id:group:Approvers}/members", "body=[{\"protocol-uri\":\"@{user:jdoe}\"}]"));
		assertTrue(body(API, "GET", V1 + "directory/users/@{id:user:jdoe}/groups").contains("\"name\":\"Approvers\""));
		assertEquals("{\"result\":[]}", body(API, "POST", V1 + "directory/organizations/@{id:org:Sales}/members", "body=[{\"protocol-uri\":\"@{user:jdoe}\"}]"));
	}

	@Test
	void unknownRoutesAndIdsAreRefused() throws Exception {
		// An unknown route answers a Bad request entry, and a numeric id that no group has answers
		// a retrieval message. A login where an id is expected yields an error status, and the
		// body must carry no exception details.
		assertEquals("{\"result\":[{\"error\":\"Bad request\",\"message\":\"Unknown command.\"}]}", body(API, "GET", V1 + "foo"));
		assertTrue(body(API, "GET", V1 + "directory/groups/99999").contains("Unable to retrieve a group by its ID (99999)."));
		String error = body(API, "GET", V1 + "directory/users/jdoe");
		assertTrue(error.startsWith("{\"status\":\"error\""));
		assertFalse(error.contains("\"exception\""), error);
	}

	@Test
	void workflowRoutesAnswerListOptionsAndListValues() throws Exception {
		// The language=en query picks the English labels of the Colors options, in the order the
		// data set gives them.
		assertEquals("{\"result\":[{\"key\":\"R\",\"value\":\"Red\"},{\"key\":\"G\",\"value\":\"Green\"}]}",
				body(API, "GET", CATALOG + "lists/Colors/list-options", "query=language=en"));
		// The city=Paris query filters the supplier rows, so only S1 and S3 come back, each mapped
		// to the supplierCode and supplierName keys.
		assertEquals("{\"result\":[{\"supplierCode\":\"S1\",\"supplierName\":\"Acme\"},{\"supplierCode\":\"S3\",\"supplierName\":\"Corda\"}]}",
				body(API, "GET", CATALOG + "workflows/@{id:workflow:Purchase_1.0}/list-values/city", "query=city=Paris"));
		assertTrue(body(API, "GET", CATALOG + "workflows").contains("\"name\":\"Purchase_1.0\""));
	}

	@Test
	void listValuesTakeTheColumnsOfTheActionsInAnyCaseAndLeaveTheOthers() throws Exception {
		// Rewrites the workflow's stored subscriptions so the query selects an extra CITY column
		// and the mapping names code in lower case. The answer must not change, which shows that
		// columns match regardless of case and that unmapped ones are left out.
		com.galtefen.vdp.resource.domain.ResourceDefinition definition = ((com.galtefen.vdp.workflow.domain.Workflow) Store.get().find(com.galtefen.vdp.workflow.domain.Workflow.class, "Purchase_1.0")).getResourceDefinition();
		definition.setSubscriptions(new String(definition.getSubscriptions(), java.nio.charset.StandardCharsets.UTF_8).replace("SELECT CODE, NAME", "SELECT CODE, NAME, CITY")
				.replace("field-value=\"CODE\"", "field-value=\"code\"").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		assertEquals("{\"result\":[{\"supplierCode\":\"S1\",\"supplierName\":\"Acme\"},{\"supplierCode\":\"S3\",\"supplierName\":\"Corda\"}]}",
				body(API, "GET", CATALOG + "workflows/@{id:workflow:Purchase_1.0}/list-values/city", "query=city=Paris"));
	}

	@Test
	void debugControllerLogsHeadersAndParametersThenRedirects() throws Exception {
		// The debug controller writes each query parameter and each header to the error log as
		// name : value, then redirects to the portal root.
		Request response = (Request) run("com.jallera.kit.controller.DebugController", "GET", "/navigation/debug/get", "query=foo=bar", "headers=X-Trace:42");
		assertTrue(host.getReport().contains("log: [ERROR] BaseController: foo : bar"));
		assertTrue(host.getReport().contains("log: [ERROR] BaseController: X-Trace : 42"));
		assertEquals("http://localhost/portal/", response.getRedirect());
	}

	@Test
	void attachmentIsStreamedAsPdf() throws Exception {
		// The base64 placeholder refers to the invoice.pdf attachment; the response streams its
		// bytes with the PDF content type.
		Request response = (Request) run("com.jallera.kit.controller.DisplayPdfController", "GET", "/navigation/displaypdf/get", "query=a=@{base64:attachment:invoice.pdf}");
		assertEquals("application/pdf", response.getContentType());
		assertEquals("%PDF-1.4 invoice of PU-1", response.getBody());
	}

	@Test
	void pdfWithoutParameterAnswersNothingAndWithBadBase64Fails() throws Exception {
		// Without parameter a, the controller prints a notice and answers an empty body. With a
		// different encoded value in a, the run throws NullPointerException.
		assertEquals("", body("com.jallera.kit.controller.DisplayPdfController", "GET", "/navigation/displaypdf/get"));
		assertTrue(printed("missing parameter a"));
		assertThrows(NullPointerException.class, () -> run("com.jallera.kit.controller.DisplayPdfController", "GET", "/navigation/displaypdf/get", "query=a=bm90LWEtdXJp"));
	}

	@Test
	void generatedFileIsDownloadedByItsGuidThenDeleted() throws Exception {
		// Before the download, the file must sit in the upload directory under its guid, and the
		// session must map that guid to a file name. Afterwards both the file and the session
		// entry are gone.
		Files.writeString(Path.of(Constants.UPLOAD_DIR, "G-1"), "%PDF-1.4 generated report");
		Request response = (Request) run("com.jallera.kit.controller.DownloadController", "GET", "/navigation/downloadguid/get", "query=guid=G-1", "session.G-1=report.pdf");
		// The file name from the session, not the guid, becomes the attachment name in
		// Content-Disposition.
		assertEquals("attachment; filename=\"report.pdf\";", response.getHeaders().get("Content-Disposition"));
		assertEquals("%PDF-1.4 generated report", response.getBody());
		assertFalse(Files.exists(Path.of(Constants.UPLOAD_DIR, "G-1")));
		assertFalse(Request.session().containsKey("G-1"));
	}

	@Test
	void unknownGuidIsRefused() {
		// A guid with no file in the upload directory surfaces from the run as
		// FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> run("com.jallera.kit.controller.DownloadController", "GET", "/navigation/downloadguid/get", "query=guid=NOPE"));
	}
}

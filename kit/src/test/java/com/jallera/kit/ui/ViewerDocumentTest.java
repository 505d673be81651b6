/*
 * Runs the viewer document extension against the providers data and checks the host's printed
 * report. The page must get both the include of the viewer script and the call that starts it.
 */
package com.jallera.kit.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallera.kit.KitTest;

import org.junit.jupiter.api.Test;

/** The viewer's document extension, on a form that embeds the viewer app. */
class ViewerDocumentTest extends KitTest {

	@Override
	protected String data() {
		return "../example/providers.json";
	}

	@Test
	void documentWithTheViewerLoadsItsScriptAndStartsIt() throws Exception {
		// The document CT-1 embeds the viewer app under the name given by the viewer parameter.
		run("com.jallera.kit.ui.extensions.document.ViewerDocumentExtension", "instance:CT-1", "viewer=Docs");
		assertTrue(printed("page: script: /resources/addons/vdoc.kit/js/viewer-extensions.js"));
		assertTrue(printed("page: script: initializeViewerExtensions();"));
	}
}

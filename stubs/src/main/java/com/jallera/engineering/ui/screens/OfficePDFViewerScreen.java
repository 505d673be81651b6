/* Replacement for the maker's office viewer library, which is not available here: the screen that shows a converted document (the PDF of the navigation's tokenId) in the page's PDF viewer. */
package com.jallera.engineering.ui.screens;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.jallera.engineering.exceptions.TokenExpiredException;
import com.jallera.engineering.services.OfficeService;
import com.jallera.engineering.services.OfficeViewerService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class OfficePDFViewerScreen extends Widget implements IWidget {

	private final INavigateContext context;

	public OfficePDFViewerScreen(INavigateContext context) {
		this.context = context;
	}

	/** The PDF shown: the converted document of the token, its pages counted. */
	@Override
	public String describe() {
		String token = context.getParameterString("tokenId");
		try {
			String documentId = OfficeViewerService.getInstance().getDocumentID(token);
			String pdf = new String(Files.readAllBytes(OfficeService.getInstance().getDocument(documentId)), StandardCharsets.UTF_8);
			long pages = pdf.lines().filter(line -> line.equals("PAGE") || line.startsWith("PAGE ")).count();
			return "pdf viewer #officeViewerIFrame: document " + documentId + " (" + pages + " page(s))";
		}
		catch (TokenExpiredException | IOException e) {
			return "pdf viewer #officeViewerIFrame: " + e.getMessage();
		}
	}

	public String getHtml() {
		return "<div id=\"officeViewerIFrameContainer\"><iframe id=\"officeViewerIFrame\" title=\"" + describe() + "\"></iframe></div>";
	}
}

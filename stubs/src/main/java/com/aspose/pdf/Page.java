/* Stand-in for Aspose (an office renderer and converter), which is not available here: a page of a PDF document (com.aspose.standin.PageModel.Page), which stamps are added to. */
package com.aspose.pdf;

import com.aspose.standin.Models;
import com.aspose.standin.PageModel;

/** A page. */
public class Page {

	private final Document document;
	private final PageModel.Page model;

	Page(final Document document, final PageModel.Page model) {
		this.document = document;
		this.model = model;
		Models.link(this, model);
	}

	/** Puts a text stamp on the page, as the stamp is now; it shows in the saved document. */
	public void addStamp(final TextStamp stamp) {
		this.document.checkOpen();
		if (stamp == null) {
			throw new IllegalArgumentException("No stamp given.");
		}
		this.model.stamps().add(stamp.toModel());
	}
}

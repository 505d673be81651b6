/* Stand-in for Aspose (an office renderer and converter), which is not available here: sets the rights a PDF gives its readers (the plain form's PERMISSIONS line). */
package com.aspose.pdf.facades;

import com.aspose.standin.PageModel;

import java.io.InputStream;
import java.io.OutputStream;

/** Reads a PDF, gives it the privilege's rights, and writes it on close. */
public class PdfFileSecurity {

	private final PageModel model;
	private final OutputStream output;
	private boolean closed;

	/** The PDF read from input is written into output; neither stream is closed. */
	public PdfFileSecurity(final InputStream input, final OutputStream output) {
		if (input == null || output == null) {
			throw new IllegalArgumentException("An input and an output are needed.");
		}
		this.model = PdfFileStamp.read(input);
		this.output = output;
	}

	/** Gives the document the privilege's rights. */
	public boolean setPrivilege(final DocumentPrivilege privilege) {
		this.model.permissions().put("print", privilege.isAllowPrint());
		this.model.permissions().put("copy", privilege.isAllowCopy());
		this.model.permissions().put("modify", privilege.isAllowModifyContents());
		return true;
	}

	/** Writes the PDF; a second close does nothing. */
	public void close() {
		if (this.closed) {
			return;
		}
		this.closed = true;
		this.model.write(this.output);
	}
}

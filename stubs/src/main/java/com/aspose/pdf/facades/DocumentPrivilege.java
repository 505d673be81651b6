/* Stand-in for Aspose (an office renderer and converter), which is not available here: the rights a PDF gives its readers. */
package com.aspose.pdf.facades;

/** Print, copy and modify rights. */
public class DocumentPrivilege {

	private boolean allowPrint;
	private boolean allowCopy;
	private boolean allowModifyContents;

	private DocumentPrivilege(final boolean allowed) {
		this.allowPrint = allowed;
		this.allowCopy = allowed;
		this.allowModifyContents = allowed;
	}

	/** Every right given. */
	public static DocumentPrivilege getAllowAll() {
		return new DocumentPrivilege(true);
	}

	/** Every right withdrawn. */
	public static DocumentPrivilege getForbidAll() {
		return new DocumentPrivilege(false);
	}

	public void setAllowPrint(final boolean value) {
		this.allowPrint = value;
	}

	public void setAllowCopy(final boolean value) {
		this.allowCopy = value;
	}

	public void setAllowModifyContents(final boolean value) {
		this.allowModifyContents = value;
	}

	public boolean isAllowPrint() {
		return this.allowPrint;
	}

	public boolean isAllowCopy() {
		return this.allowCopy;
	}

	public boolean isAllowModifyContents() {
		return this.allowModifyContents;
	}
}

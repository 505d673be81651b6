/* Stand-in for the host platform, which is not available here: a file the user uploaded into a form, kept until the form's values are applied. */
package com.galtefen.vdp.utils.parameters;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class TempUploadFile {

	private final String name;
	private final byte[] content;

	public TempUploadFile(String name, byte[] content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}

	@Override
	public String toString() {
		return name + " (" + content.length + " bytes)";
	}
}

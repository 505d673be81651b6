/* Stand-in for the host platform, which is not available here: a file the user uploaded into a form, kept until the form's values are applied. */
package com.galtefen.vdp.utils.parameters;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class TempUploadFile {

	private final String name;
	private final byte[] content;
	/** The file on disk that holds the content, for a file the server writes. */
	private java.io.File file;

	public TempUploadFile(String name, byte[] content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public InputStream getInputStream() {
		if (file != null) {
			try {
				return new java.io.FileInputStream(file);
			}
			catch (java.io.FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return new ByteArrayInputStream(content);
	}

	@Override
	public String toString() {
		return name + " (" + (file != null ? file.length() : content.length) + " bytes)";
	}

	/** The uploaded file on disk (a temporary file of the same name). */
	public java.io.File getFile() {
		if (file != null) {
			return file;
		}
		try {
			java.io.File folder = java.nio.file.Files.createTempDirectory("upload").toFile();
			file = new java.io.File(folder, name);
			java.nio.file.Files.write(file.toPath(), content);
			file.deleteOnExit();
			folder.deleteOnExit();
			return file;
		}
		catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** A file the server writes for the user to download: it lives in that file on disk. */
	public TempUploadFile(java.io.File file) {
		this.name = file.getName();
		this.content = null;
		this.file = file;
	}

	public java.io.OutputStream getOutputStream() throws java.io.IOException {
		return new java.io.FileOutputStream(file);
	}

	/** The file is removed when the server stops. */
	public void deleteOnExit() {
		if (file != null) {
			file.deleteOnExit();
		}
	}
}

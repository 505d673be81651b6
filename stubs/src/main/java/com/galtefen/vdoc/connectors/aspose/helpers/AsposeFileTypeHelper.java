/* Stand-in for the host platform, which is not available here: which Aspose library reads a file, by its extension. */
package com.galtefen.vdoc.connectors.aspose.helpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AsposeFileTypeHelper {

	/** The extensions each library reads: word (Words), word.img (pictures Words lays out), cell (Cells), slide (Slides), pdf (PDF). */
	private static final Map<String, String> LIBRARIES = new LinkedHashMap<>();

	static {
		for (String extension : new String[] { "doc", "docx", "docm", "dot", "dotx", "odt", "ott", "rtf", "txt" }) {
			LIBRARIES.put(extension, "word");
		}
		for (String extension : new String[] { "tif", "tiff", "png", "jpg", "jpeg", "gif", "bmp" }) {
			LIBRARIES.put(extension, "word.img");
		}
		for (String extension : new String[] { "xls", "xlsx", "xlsm", "xlt", "xltx", "ods", "csv" }) {
			LIBRARIES.put(extension, "cell");
		}
		for (String extension : new String[] { "ppt", "pptx", "pps", "ppsx", "odp" }) {
			LIBRARIES.put(extension, "slide");
		}
		LIBRARIES.put("pdf", "pdf");
	}

	private AsposeFileTypeHelper() {
	}

	/** The extension of a file name, in lower case, without its dot; "" when it has none. */
	public static String getExtensionFromFileName(String fileName) {
		if (fileName == null || fileName.lastIndexOf('.') < 0) {
			return "";
		}
		return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
	}

	/** The library that reads files of that extension, or null. */
	public static String getAsposeLibraryByFileExtension(String extension) {
		return extension == null ? null : LIBRARIES.get(extension.toLowerCase(Locale.ROOT));
	}

	/** The extensions the libraries read. */
	public static List<String> getExtensionsByLibrary(String[] libraries) {
		List<String> extensions = new ArrayList<>();
		for (Map.Entry<String, String> entry : LIBRARIES.entrySet()) {
			for (String library : libraries) {
				if (library.equals(entry.getValue())) {
					extensions.add(entry.getKey());
				}
			}
		}
		return extensions;
	}
}

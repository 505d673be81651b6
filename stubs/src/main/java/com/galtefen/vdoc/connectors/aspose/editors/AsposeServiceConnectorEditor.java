/* Stand-in for the host platform, which is not available here: the editor of the Aspose services' settings, with its fields that choose a file by field, selector, or a path in a library (the library's field beside it). */
package com.galtefen.vdoc.connectors.aspose.editors;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnectorEditor;

import java.util.HashMap;
import java.util.Map;

public class AsposeServiceConnectorEditor extends BaseServiceConnectorEditor {

	private static final long serialVersionUID = 1L;

	/** The fields that choose a file, and the field of the library a path is read in. */
	public static final Map<String, String> customSelectionFields = new HashMap<>();

	static {
		customSelectionFields.put("inputFileType", "inputLibrary");
		customSelectionFields.put("outputFileType", "outputLibrary");
	}
}

/* Stand-in for the host platform, which is not available here: a list of uploaded or offered files (links to download them), editable or not. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CtlMultipleFileUpload extends Widget {

	private final List<TempUploadFile> files = new ArrayList<>();
	private boolean editable = true;

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void addAll(Collection<TempUploadFile> added) {
		files.addAll(added);
	}

	public List<TempUploadFile> getFiles() {
		return files;
	}

	@Override
	public void list(List<String> lines, String indent) {
		lines.add(indent + "files" + (editable ? "" : " (read-only)") + ": " + files);
	}
}

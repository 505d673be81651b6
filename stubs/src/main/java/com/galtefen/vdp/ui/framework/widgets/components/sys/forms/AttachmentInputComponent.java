/* Stand-in for the host platform, which is not available here: the upload field of an attachments property: the files uploaded, kept until the form's values are applied. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttachmentInputComponent extends FieldInputComponent {

	public AttachmentInputComponent(CoreField field) {
		super(field);
	}

	/** The files (attachments or files already uploaded), one or several, as uploaded files. */
	@Override
	protected Object convert(Object value) {
		List<TempUploadFile> files = new ArrayList<>();
		for (Object item : value instanceof Collection ? (Collection<?>) value : value == null ? List.of() : List.of(value)) {
			if (item instanceof IAttachment) {
				files.add(new TempUploadFile(((IAttachment) item).getName(), ((IAttachment) item).getContent()));
			}
			else if (item instanceof TempUploadFile) {
				files.add((TempUploadFile) item);
			}
			else {
				throw new IllegalArgumentException("Not a file: " + item);
			}
		}
		return files;
	}

	@Override
	protected String kind() {
		return "upload";
	}
}

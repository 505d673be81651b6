/* Stand-in for the host platform, which is not available here: the upload field of an attachments property: the files uploaded, kept until the form's values are applied. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileInputComponent extends FieldInputComponent {

	public FileInputComponent() {
	}

	public FileInputComponent(CoreField field) {
		super(field);
	}

	/** Whether the component takes one file only (parameter single). */
	public boolean isSingle() {
		return Boolean.parseBoolean(getParameterString("single"));
	}

	/** The files uploaded. */
	@SuppressWarnings("unchecked")
	public List<TempUploadFile> getFiles() {
		return getValue() == null ? new ArrayList<>() : (List<TempUploadFile>) getValue();
	}

	/** Adds the file (an attachment or a file already uploaded) to those uploaded. */
	public void add(Object file) {
		addAll(List.of(file));
	}

	public void addAll(Collection<?> files) {
		List<Object> all = new ArrayList<>(getFiles());
		all.addAll(files);
		setValue(all);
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

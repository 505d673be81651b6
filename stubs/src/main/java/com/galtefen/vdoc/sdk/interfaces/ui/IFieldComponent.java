/* Stand-in for the host platform, which is not available here: a component of a form that edits a value. */
package com.galtefen.vdoc.sdk.interfaces.ui;

public interface IFieldComponent extends IWritable {

	boolean isHidden();

	void setHidden(boolean hidden);

	void setEditable(boolean editable);
}

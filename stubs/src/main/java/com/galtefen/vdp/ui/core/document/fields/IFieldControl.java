/* Stand-in for the host platform, which is not available here: a control of a field that shows the field's value again when asked. */
package com.galtefen.vdp.ui.core.document.fields;

public interface IFieldControl {

	void updateControl();

	/** Prepares the control for the field, from the field's element of the form's design. */
	void init(com.galtefen.vdp.ui.framework.document.fields.IAbstractField field, org.w3c.dom.Element element);

	void setHidden(boolean hidden);

	void setEditable(boolean editable);

	/** The field the control shows. */
	com.galtefen.vdp.ui.framework.document.fields.IAbstractField getAbstractField();
}

/* Stand-in for the host platform, which is not available here: a control of a field that shows the field's value again when asked. */
package com.galtefen.vdp.ui.core.document.fields;

public interface IFieldControl {

	void updateControl();
}

/* Stand-in for the host platform, which is not available here: check boxes of a list's options: the value is the keys checked. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class CheckBoxGroupInputComponent extends MultipleListInputComponent {
}

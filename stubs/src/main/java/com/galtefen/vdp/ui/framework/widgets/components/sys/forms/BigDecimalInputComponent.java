/* Stand-in for the host platform, which is not available here: the input component of a bigdecimal number field, in the component's format. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class BigDecimalInputComponent extends NumberInputComponent {
}

/* Stand-in for the host platform, which is not available here: a list of options completed as the user types, of which several are chosen. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class AutocompleteMultipleListInputComponent extends MultipleListInputComponent {
}

/* Stand-in for the host platform, which is not available here: a list of options completed as the user types, whose chosen key is the value. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class AutocompleteListInputComponent extends ComboBoxInputComponent {
}

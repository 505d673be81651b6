/* Stand-in for the host platform, which is not available here: radio buttons of a list's options, whose chosen key is the value. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class RadioInputComponent extends ComboBoxInputComponent {
}

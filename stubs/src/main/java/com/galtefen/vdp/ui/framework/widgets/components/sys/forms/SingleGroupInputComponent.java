/* Stand-in for the host platform, which is not available here: the selector of one group. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class SingleGroupInputComponent extends SelectorInputComponent {
}

/* Stand-in for the host platform, which is not available here: the selector of one organization. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class SingleOrganizationInputComponent extends SelectorInputComponent {
}

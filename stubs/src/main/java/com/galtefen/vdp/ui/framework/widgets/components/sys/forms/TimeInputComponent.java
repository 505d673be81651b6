/* Stand-in for the host platform, which is not available here: the input component of a duration, kept as a long number (milliseconds). */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class TimeInputComponent extends LongInputComponent {
}

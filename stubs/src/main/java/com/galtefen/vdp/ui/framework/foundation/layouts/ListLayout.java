/* Stand-in for the host platform, which is not available here: parts placed as the items of a list. */
package com.galtefen.vdp.ui.framework.foundation.layouts;

public class ListLayout implements Layout {
}

/* Stand-in for the host platform, which is not available here: parts placed one after the other as they come. */
package com.galtefen.vdp.ui.framework.foundation.layouts;

public class FreeLayout implements Layout {
}

/* Stand-in for the host platform, which is not available here: how a container places its parts. */
package com.galtefen.vdp.ui.framework.foundation.layouts;

public interface Layout {
}

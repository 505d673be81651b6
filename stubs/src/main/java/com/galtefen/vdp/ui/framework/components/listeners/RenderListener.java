/* Stand-in for the host platform, which is not available here: listens to the rendering of a screen; false stops it. */
package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.foundation.Navigator;

public interface RenderListener {

	boolean onRender(Navigator source);
}

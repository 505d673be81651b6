/* Stand-in for the host platform, which is not available here: the root block of a form design: its sections and loose components. */
package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import java.util.Collection;

public interface IDesignFormBlock {

	Collection<Object> getDesignSectionBlocks();
}

/* Stand-in for the host platform, which is not available here: a table of a form design section: its lines. */
package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import java.util.Collection;

public interface IDesignTableBlock {

	Collection<IDesignLineBlock> getDesignLineBlocks();
}

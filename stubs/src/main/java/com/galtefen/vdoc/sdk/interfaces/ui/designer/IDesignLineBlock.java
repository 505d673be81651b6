/* Stand-in for the host platform, which is not available here: a line of a form design table: its cells. */
package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import java.util.Collection;

public interface IDesignLineBlock {

	Collection<IDesignCellBlock> getDesignCellBlocks();
}

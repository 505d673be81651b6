/* Stand-in for the host platform, which is not available here: a section of a form design: its tables. */
package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import java.util.Collection;

public interface IDesignSectionBlock {

	Collection<IDesignTableBlock> getDesignTableBlocks();
}

/* Stand-in for the host platform, which is not available here: a cell of a form design line. */
package com.galtefen.vdoc.sdk.interfaces.ui.designer;

public interface IDesignCellBlock {
}

/* Stand-in for the host platform, which is not available here: the document behind a screen, that the screen's fields belong to. */
package com.galtefen.vdp.ui.framework.document;

public class AbstractDocument {
}

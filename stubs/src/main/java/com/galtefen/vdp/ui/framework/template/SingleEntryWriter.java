/* Stand-in for the host platform, which is not available here: controls written one after the other, with no template. */
package com.galtefen.vdp.ui.framework.template;

public class SingleEntryWriter extends EntryWriter {
}

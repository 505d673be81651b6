/* Stand-in for the host platform, which is not available here: a section of a composite screen, such as a page of a wizard. */
package com.galtefen.vdp.ui.framework.composites.base;

public interface ISection {

	String getName();
}

/* Stand-in for the host platform, which is not available here: a page template of a site, whose block new pages start from. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IBlockTemplateContainer extends IElement {
}

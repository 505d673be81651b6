/* Stand-in for the host platform, which is not available here: a localization of the directory. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ILocalization extends IElement {
}

/* Stand-in for the host platform, which is not available here: a text field value in several languages. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IDynamicLocalizationsWrapper {

	String getMessage(String language);

	String getLabel(String language);
}

/* Stand-in for the host platform, which is not available here: the user and language a call runs for. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IContext {

	IUser getUser();

	String getLanguage();
}

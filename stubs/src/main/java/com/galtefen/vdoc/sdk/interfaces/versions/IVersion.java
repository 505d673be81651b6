/* Stand-in for the host platform, which is not available here: the version of the host product. */
package com.galtefen.vdoc.sdk.interfaces.versions;

public interface IVersion {

	int getMajor();

	int getMinor();

	int getUpdate();
}

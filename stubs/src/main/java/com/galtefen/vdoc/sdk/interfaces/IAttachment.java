/* Stand-in for the host platform, which is not available here: a file attached to a field of a resource. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.io.File;
import java.io.InputStream;

public interface IAttachment extends IProtocolSupport {

	String getURI();

	void getContent(File file);

	String getName();

	InputStream getInputStream();

	byte[] getContent();

	long getSize();
}

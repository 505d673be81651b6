/* Stand-in for the host platform, which is not available here: a file attached to a field of a resource. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.io.File;
import java.io.InputStream;

public interface IAttachment extends IProtocolSupport {

	/** The storage key of the attachment, null before it is stored. */
	IStorageKey getId();


	String getURI();

	void getContent(File file);

	String getName();

	InputStream getInputStream();

	byte[] getContent();

	/** Writes the file's content to the stream. */
	void getContent(java.io.OutputStream output) throws java.io.IOException;

	long getSize();

	/** The file's name as the user's disk keeps it: here its name. */
	default String getShortName() {
		return getName();
	}
	/** Renames the file. */
	void setName(String name);

	/** A stream that writes a new content into the file. */
	java.io.OutputStream getOutputStream();

	/** Keeps the file's changes. */
	void save(IContext context);

}

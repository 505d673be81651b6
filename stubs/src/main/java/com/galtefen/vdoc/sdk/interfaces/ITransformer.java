/* Stand-in for the host platform, which is not available here: writes a resource as XML and reads it back. */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ITransformer {

	void resourceToXML(IResource resource, OutputStream output, File attachmentsFolder, boolean withHistory) throws IOException;

	IResource xmlToResource(InputStream input);

	/** Writes the resource as XML, with its attachments' content and its linked storage resources as set below. */
	void resourceToXML(IResource resource, OutputStream output) throws IOException;

	/** Whether resourceToXML(resource, output) writes the attachments' content. */
	void setIncludeAttachmentsContent(boolean include);

	/** Whether resourceToXML(resource, output) writes the linked storage resources' values. */
	void setIncludeStorageResources(boolean include);
}

/* Stand-in for the host platform, which is not available here: writes a resource as XML and reads it back. */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ITransformer {

	void resourceToXML(IResource resource, OutputStream output, File attachmentsFolder, boolean withHistory) throws IOException;

	IResource xmlToResource(InputStream input);
}

/* Stand-in for the host platform, which is not available here: reads view definitions. */
package com.galtefen.vdp.view.classes;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdp.views.query.Definition;

import java.io.IOException;
import java.io.InputStream;

public class ViewHelper {

	public static Definition unmarshallView(InputStream input) {
		try {
			return new Definition(DomReader.stdRead(input.readAllBytes()).getDocumentElement());
		}
		catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

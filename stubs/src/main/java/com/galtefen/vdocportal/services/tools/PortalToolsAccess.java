/* Stand-in for the host platform, which is not available here: the portal's text tools. */
package com.galtefen.vdocportal.services.tools;

import java.text.Normalizer;

public class PortalToolsAccess {

	/** The name as an address writes it: accents dropped, each character but letters, digits, dot, dash and underscore made an underscore. */
	public static String normalize(String name) {
		return Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^A-Za-z0-9._-]", "_");
	}
}

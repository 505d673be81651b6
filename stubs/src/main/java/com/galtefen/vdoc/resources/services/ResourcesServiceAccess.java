/* Stand-in for the host platform, which is not available here: the addresses the portal serves library files at. */
package com.galtefen.vdoc.resources.services;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.impl.PortalFile;
import com.galtefen.vdocportal.services.tools.PortalToolsAccess;
import com.galtefen.webdrive.om.DocumentNode;

import javax.servlet.http.HttpServletRequest;

public class ResourcesServiceAccess {

	/**
	 * The address of a file's node: the portal's address (baseUrl), /resources, the file's address
	 * and its name normalized (its extension kept); null for another node.
	 */
	public static String getResourceUrl(Object node, HttpServletRequest request) {
		if (!(node instanceof DocumentNode)) {
			return null;
		}
		PortalFile file = ((DocumentNode) node).getFile();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return Modules.getPortalModule().getConfiguration().getStringProperty("baseUrl", "http://localhost/").replaceAll("/$", "") + "/resources" + file.getURI() + "/"
				+ (dot < 0 ? PortalToolsAccess.normalize(name) : PortalToolsAccess.normalize(name.substring(0, dot)) + name.substring(dot));
	}
}

/*
 * Turns a protocol URI into a token and back. Encoding prefixes l, the owning library id and an
 * underscore to the Base64 of the URI, with each = replaced by -. Decoding reverses the Base64
 * part, so the two methods must agree on this format and on the default charset they both use.
 */
package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICategory;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.webdrive.jdo.beans.JDOCategoryNode;

import org.apache.commons.codec.binary.Base64;

public class ProtocolUriUtils {

	private static final Logger LOG = Logger.getLogger(ProtocolUriUtils.class);
	
	private ProtocolUriUtils() {	
	}
	
	/**
	 * Decode hash protocolUri to get protocolUri identifier.
	 *
	 * @param elementHash the encoded protocolUri
	 * @return the protocolUri identifier, or an empty string
	 */
	public static String decodeProtocolURI(String elementHash) {
		
		String id = "";
		if ((elementHash != null) && (!"".equals(elementHash))) {
			// Everything after the first underscore is taken, or the whole string if there is
			// none, since indexOf then gives -1. Each - becomes = padding again before decoding,
			// so l42_YWI- becomes YWI=, which decodes to ab.
			id = new String(Base64.decodeBase64(elementHash.substring(elementHash.indexOf('_')+1,elementHash.length()).replaceAll("-", "=").getBytes()));
		}
		return id;
	}
	
	/**
	 * Encode protocolUri identifier to hash protocolUri and prefix with library information.
	 *
	 * @param libraryModule the library module
	 * @param protocolURI the protocolUri identifier
	 * @return the encoded protocolUri
	 */
	public static String encodeProtocolURI(ILibraryModule libraryModule, String protocolURI) {
		
		Object protocolSupport = null;
		try {
			// A failed lookup is only logged; libraryId stays empty and the token still comes out
			// as l_ followed by the encoded URI.
			protocolSupport = libraryModule.getElementByProtocolURI(protocolURI);
		} catch (ModuleException e) {
			LOG.error("Error in URIHelper.encodeProtocolURI method : " + e.getClass() + " - " + e.getMessage(), e);
		}
		String libraryId = "";
		if (protocolSupport instanceof IFile) {
			libraryId = ((IFile) protocolSupport).getLibrary().getId().toString();
		}
		if (protocolSupport instanceof ILibrary) {
			libraryId = ((ILibrary) protocolSupport).getId().toString();
		} else if (protocolSupport instanceof IFolder) {
			libraryId = ((IFolder) protocolSupport).getLibrary().getId().toString();
		} else if (protocolSupport instanceof ICategory) {
			// A category's library is found from the data store id of its native node.
			JDOCategoryNode node = (JDOCategoryNode) ((ICategory) protocolSupport).getNativeObject();
			try {
				libraryId = libraryModule.getLibrary(node.getDataStore().getId()).getId().toString();
			} catch (LibraryModuleException e) {
				LOG.error("Error in URIHelper.encodeProtocolURI method : " + e.getClass() + " - " + e.getMessage(), e);
			}
		}
		
		// For the URI ab in library 42 this gives l42_YWI-, since ab encodes to YWI=.
		return 'l' + libraryId + '_' + new String(Base64.encodeBase64(protocolURI.getBytes())).replaceAll("=", "-");
	}
	
}

/* Replacement for the maker's document-management client library, which is not available here: a call of a service of the
 * document server (its URL, its parameters), answered by the in-memory DocumentServer at that address. */
package com.wellavan.document.client;

import com.galtefen.vdoc.sdk.exceptions.SDKException;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.JsonObject;

public class WellavanDocumentRequestWrapper {

	private final URL serviceUrl;
	private final Map<String, String> params = new LinkedHashMap<>();

	public WellavanDocumentRequestWrapper(URL serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	/** Posts the call with the session's token; the service's answer, or null when it has none. */
	public JsonObject post(String token) {
		String url = serviceUrl.toString();
		DocumentServer server = DocumentServer.at(url);
		if (server == null) {
			throw new SDKException("No document server at " + url);
		}
		return server.call(url.substring(server.getUrl().length() + 1), params, token);
	}
}

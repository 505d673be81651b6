/* Replacement for the maker's office viewer library, which is not available here: the viewer service: tokens that let a page show a converted document. */
package com.jallera.engineering.services;

import com.jallera.engineering.exceptions.TokenExpiredException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OfficeViewerService {

	private static final OfficeViewerService INSTANCE = new OfficeViewerService();

	private final Map<String, String> tokens = new ConcurrentHashMap<>();

	public static OfficeViewerService getInstance() {
		return INSTANCE;
	}

	/** A new token for the document. */
	public String registerToken(String documentId) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, documentId);
		return token;
	}

	/** The document of the token. */
	public String getDocumentID(String token) throws TokenExpiredException {
		String documentId = token == null ? null : tokens.get(token);
		if (documentId == null) {
			throw new TokenExpiredException("The viewing token " + token + " is unknown or expired");
		}
		return documentId;
	}
}

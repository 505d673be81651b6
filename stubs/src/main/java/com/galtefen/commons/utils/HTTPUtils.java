/* Stand-in for the host platform, which is not available here: HTTP helpers: query strings and download headers. */
package com.galtefen.commons.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTTPUtils {

	/** The decoded name=value pairs of a query string, in order. */
	public static Map<String, String> parseQueryString(String queryString) {
		Map<String, String> parameters = new LinkedHashMap<>();
		for (String pair : queryString.split("&")) {
			if (!pair.isEmpty()) {
				String[] parts = pair.split("=", 2);
				parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return parameters;
	}

	/** Headers of a download that no cache keeps. */
	public static void setNoCacheDownloadResponseHeaders(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");
	}

	/** Headers of a response that no cache keeps. */
	public static void setNoCacheResponseHeaders(HttpServletRequest request, HttpServletResponse response) {
		setNoCacheDownloadResponseHeaders(request, response);
	}
}

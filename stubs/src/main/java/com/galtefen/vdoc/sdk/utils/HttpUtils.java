/* Stand-in for the host platform, which is not available here: the SDK's HTTP helpers: a GET, and JSON sent by POST or PUT. */
package com.galtefen.vdoc.sdk.utils;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;

public class HttpUtils {

	public static String get(URL url, Map<String, String> headers) throws IOException {
		return send(url, headers, "GET", null);
	}

	/** Posts the JSON and reads the answer as JSON. */
	public static JsonObject postJSON(URL url, Map<String, String> headers, JsonObject json) throws IOException {
		return Json.createReader(new StringReader(send(url, headers, "POST", json.toString()))).readObject();
	}

	public static String putJSON(URL url, Map<String, String> headers, String json) throws IOException {
		return send(url, headers, "PUT", json);
	}

	private static String send(URL url, Map<String, String> headers, String method, String body) throws IOException {
		try {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.toString()))
					.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
			headers.forEach(request::header);
			if (body != null) {
				request.header("Content-Type", "application/json");
			}
			return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}
}

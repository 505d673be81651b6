/*
 * Sends JSON over HTTP with POST, PUT or GET and returns the reply as a JsonObject. Each public
 * method serializes the body (POST and PUT only), fills in default Content-Type and Accept
 * headers, and builds a new client from HttpHelper's builder for that one call. It then hands the
 * response to parseJSONResponse, which either reads the body or builds an error object. No state
 * is shared between calls.
 */
package com.jallera.kit.utils;

import com.galtefen.vdoc.core.http.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonWriter;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;

public class HttpUtils {
	
	/**
	 * The body is written fully into a byte array before the request is built, so the entity has a
	 * known length. A null headers map is replaced with an empty one.
	 */
	public static JsonObject postJSON(URL url, Map<String, String> headers, JsonObject jsonObject) throws URISyntaxException, IOException {

		// Build request
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (JsonWriter jsonWriter = Json.createWriter(baos)) {
			jsonWriter.writeObject(jsonObject);
		}
		ByteArrayEntity jsonEntity = new ByteArrayEntity(baos.toByteArray(), ContentType.APPLICATION_JSON);
		HttpPost request = new HttpPost(url.toURI());
		request.setEntity(jsonEntity);

		// Add default headers
		if (headers == null)
			headers = new HashMap<>();

		// Defaults are added only when the key with this exact spelling is absent. A non-null
		// caller map is modified in place, so it still holds these defaults after the call
		// returns.
		if (!headers.containsKey("Content-Type"))
			headers.put("Content-Type", "application/json; charset=UTF-8");

		if (!headers.containsKey("Accept"))
			headers.put("Accept", "application/json; charset=UTF-8");

		// Add headers
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}

		// Go
		JsonObject object;
		// Both the client and the response are closed on leaving these blocks, so the JSON must be
		// fully read inside the inner block; parseJSONResponse does that before returning.
		try (CloseableHttpClient httpClient = HttpHelper.getHttpClientBuilder().build()) {
			try (CloseableHttpResponse response = httpClient.execute(request)) {
				object = parseJSONResponse(response);
			}
		}

		return object;
	}

	/**
	 * Same steps as postJSON but with an HTTP PUT. Any change to header defaults or response
	 * handling has to be repeated in each of the three request methods.
	 */
	public static JsonObject putJSON(URL url, Map<String, String> headers, JsonObject jsonObject) throws URISyntaxException, IOException {

		// Build request
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (JsonWriter jsonWriter = Json.createWriter(baos)) {
			jsonWriter.writeObject(jsonObject);
		}
		ByteArrayEntity jsonEntity = new ByteArrayEntity(baos.toByteArray(), ContentType.APPLICATION_JSON);
		HttpPut request = new HttpPut(url.toURI());
		request.setEntity(jsonEntity);

		// Add default headers
		if (headers == null)
			headers = new HashMap<>();

		if (!headers.containsKey("Content-Type"))
			headers.put("Content-Type", "application/json; charset=UTF-8");

		if (!headers.containsKey("Accept"))
			headers.put("Accept", "application/json; charset=UTF-8");

		// Add headers
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}

		// Go
		JsonObject object;
		try (CloseableHttpClient httpClient = HttpHelper.getHttpClientBuilder().build()) {
			try (CloseableHttpResponse response = httpClient.execute(request)) {
				object = parseJSONResponse(response);
			}
		}

		return object;

	}
	

	/**
	 * A GET carries no body, yet the same Content-Type default is still added to its headers.
	 */
	public static JsonObject getJSON(URL url, Map<String, String> headers) throws URISyntaxException, IOException {

		// Build request
		HttpGet request = new HttpGet(url.toURI());

		// Add default headers
		if (headers == null)
			headers = new HashMap<>();

		if (!headers.containsKey("Content-Type"))
			headers.put("Content-Type", "application/json; charset=UTF-8");

		if (!headers.containsKey("Accept"))
			headers.put("Accept", "application/json; charset=UTF-8");

		// Add headers
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}

		// Go
		JsonObject object;
		try (CloseableHttpClient httpClient = HttpHelper.getHttpClientBuilder().build()) {
			try (CloseableHttpResponse response = httpClient.execute(request)) {
				object = parseJSONResponse(response);
			}
		}

		return object;

	}

	/**
	 * Status codes from 300 upward are not parsed: the body is ignored and a built object is
	 * returned instead. Codes below 300 must carry a JSON object body, or readObject throws.
	 */
	private static JsonObject parseJSONResponse(HttpResponse response) throws IOException {
		if (response.getStatusLine().getStatusCode() >= 300) {

			// For a 404 with reason phrase "Not Found" the result is {"response":{"status":"Error
			// 404","message":"Error Not Found"}}, so an error reply is recognizable by the
			// "response" key wrapping status and message.
			JsonObject result = Json.createObjectBuilder() //
					.add("status", "Error " + response.getStatusLine().getStatusCode()) //
					.add("message", "Error " + response.getStatusLine().getReasonPhrase()) //
					.build();

			return Json.createObjectBuilder() //
					.add("response", result) //
					.build();
		} else {
			try (JsonReader reader = Json.createReader(response.getEntity().getContent())) {
				return reader.readObject();
			}

		}

	}

}

/* Stand-in for the Spread customers API, which is not available here: a small HTTP server on 127.0.0.1 serving the custom fields it is given and creating, updating and keeping customers, with a Basic key check. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;

/**
 * Paths: GET /customFields answers {"customfields":[...]} (the array given). POST /customers with
 * {"customer":{...}} stores a new customer under a new id and answers {"customer":{...,"id":"<id>"}}.
 * PUT /customers/{id} with {"customer":{...}} replaces the given top-level fields of a stored
 * customer and answers {"customer":{...}}; 404 for an unknown id. GET /customers and
 * GET /customers/{id} read them back. Every request needs {@code Authorization: Basic
 * base64(public:private)}, else 401. Errors answer {"response":{"status":"Error N","message":..}}.
 */
public class SpreadServer implements AutoCloseable {

	public static final String CUSTOMERS_PATH = "/customers";
	public static final String CUSTOM_FIELDS_PATH = "/customFields";

	private final String expectedAuthorization;
	private final JsonArray customFields;
	private final Map<String, JsonObject> customers = new LinkedHashMap<>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer server;
	private int lastId;

	public SpreadServer(String publicKey, String privateKey, JsonArray customFields) throws IOException {
		this.expectedAuthorization = "Basic " + Base64.getEncoder()
				.encodeToString((publicKey + ":" + privateKey).getBytes(StandardCharsets.UTF_8));
		this.customFields = customFields != null ? customFields : JsonValue.EMPTY_JSON_ARRAY;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Each request received, as "METHOD /path?query" (raw, as sent). */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** The customers held, in order of creation. */
	public synchronized JsonArray getCustomers() {
		JsonArrayBuilder builder = Json.createArrayBuilder();
		customers.values().forEach(builder::add);
		return builder.build();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(method + " " + path + (query != null ? "?" + query : ""));
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

			if (!expectedAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Spread\"");
				sendError(exchange, 401, "invalid public or private key");
				return;
			}

			if (CUSTOM_FIELDS_PATH.equals(path)) {
				if (!"GET".equals(method)) {
					sendError(exchange, 405, method + " not allowed on " + path);
					return;
				}
				send(exchange, 200, Json.createObjectBuilder().add("customfields", customFields).build());
			} else if (CUSTOMERS_PATH.equals(path)) {
				if ("GET".equals(method)) {
					send(exchange, 200, Json.createObjectBuilder().add("customers", getCustomers()).build());
				} else if ("POST".equals(method)) {
					JsonObject fields = readCustomer(body);
					if (fields == null) {
						sendError(exchange, 400, "the body must be {\"customer\":{...}}");
						return;
					}
					send(exchange, 200, Json.createObjectBuilder().add("customer", create(fields)).build());
				} else {
					sendError(exchange, 405, method + " not allowed on " + path);
				}
			} else if (path.startsWith(CUSTOMERS_PATH + "/") && path.indexOf('/', CUSTOMERS_PATH.length() + 1) < 0) {
				String id = exchange.getRequestURI().getPath().substring(CUSTOMERS_PATH.length() + 1);
				if ("GET".equals(method)) {
					JsonObject customer = find(id);
					if (customer == null) {
						sendError(exchange, 404, "customer " + id + " not found");
						return;
					}
					send(exchange, 200, Json.createObjectBuilder().add("customer", customer).build());
				} else if ("PUT".equals(method)) {
					JsonObject fields = readCustomer(body);
					if (fields == null) {
						sendError(exchange, 400, "the body must be {\"customer\":{...}}");
						return;
					}
					if (fields.containsKey("id") && !(fields.get("id") instanceof JsonString
							&& id.equals(fields.getString("id")))) {
						sendError(exchange, 400, "the customer id " + fields.get("id") + " does not match " + id);
						return;
					}
					JsonObject customer = update(id, fields);
					if (customer == null) {
						sendError(exchange, 404, "customer " + id + " not found");
						return;
					}
					send(exchange, 200, Json.createObjectBuilder().add("customer", customer).build());
				} else {
					sendError(exchange, 405, method + " not allowed on " + path);
				}
			} else {
				sendError(exchange, 404, "no resource at " + path);
			}
		} catch (RuntimeException e) {
			sendError(exchange, 500, String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** The "customer" object of a request body, or null when the body is not of that form. */
	private static JsonObject readCustomer(String body) {
		try {
			JsonObject request = Json.createReader(new StringReader(body)).readObject();
			JsonValue customer = request.get("customer");
			if (customer == null || customer.getValueType() != JsonValue.ValueType.OBJECT) {
				return null;
			}
			return customer.asJsonObject();
		} catch (JsonException | IllegalStateException e) {
			return null;
		}
	}

	private synchronized JsonObject find(String id) {
		return customers.get(id);
	}

	private synchronized JsonObject create(JsonObject fields) {
		String id = String.valueOf(++lastId);
		JsonObjectBuilder builder = Json.createObjectBuilder(fields);
		builder.add("id", id);
		JsonObject customer = builder.build();
		customers.put(id, customer);
		return customer;
	}

	private synchronized JsonObject update(String id, JsonObject fields) {
		JsonObject stored = customers.get(id);
		if (stored == null) {
			return null;
		}
		JsonObjectBuilder builder = Json.createObjectBuilder(stored);
		fields.forEach(builder::add);
		builder.add("id", id);
		JsonObject customer = builder.build();
		customers.put(id, customer);
		return customer;
	}

	private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
		send(exchange, status, Json.createObjectBuilder().add("response", Json.createObjectBuilder()
				.add("status", "Error " + status).add("message", message)).build());
	}

	private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

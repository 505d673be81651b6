/* Stand-in for the Okta users API, which is not available here: a small HTTP server on 127.0.0.1 serving the users and group memberships it is given, with SSWS token check, cursor paging through Link headers and the lastUpdated filter. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

/**
 * Serves GET /api/v1/users and GET /api/v1/groups/{groupId}/users. Query parameters: limit (page
 * size; users default and at most 200, group members default and at most 1000), after (cursor: the
 * id of the last user of the previous page) and filter (lastUpdated gt|ge|lt|le|eq "ISO-8601 date").
 * Unknown parameters are ignored, as Okta does. When more users follow, the answer carries
 * {@code Link: <self>; rel="self", <next>; rel="next"} with URLs on this server.
 */
public class OktaServer implements AutoCloseable {

	private static final String USERS_PATH = "/api/v1/users";
	private static final Pattern GROUP_USERS_PATH = Pattern.compile("^/api/v1/groups/([^/]+)/users$");
	/**
	 * Only one lastUpdated comparison is read here; Okta's filter also takes status, id and
	 * profile fields and joins terms with and/or, which this stub answers with 400 E0000031.
	 */
	private static final Pattern FILTER = Pattern
			.compile("^\\s*lastUpdated\\s+(gt|ge|lt|le|eq)\\s+\"([^\"]*)\"\\s*$");

	private final String token;
	private final List<JsonObject> users = new ArrayList<>();
	private final Map<String, JsonObject> usersById = new LinkedHashMap<>();
	private final Map<String, List<String>> groups = new LinkedHashMap<>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer server;
	private int errorCount;

	/**
	 * @param token the API token expected after "SSWS " in the Authorization header
	 * @param users Okta user objects, each with a string "id"
	 * @param groups group id -> array of user ids (may be null)
	 */
	public OktaServer(String token, JsonArray users, JsonObject groups) throws IOException {
		this.token = token;
		if (users != null) {
			for (JsonValue value : users) {
				if (value.getValueType() != JsonValue.ValueType.OBJECT) {
					throw new IllegalArgumentException("an Okta user must be a JSON object: " + value);
				}
				JsonObject user = value.asJsonObject();
				if (!(user.get("id") instanceof JsonString)) {
					throw new IllegalArgumentException("an Okta user needs a string id: " + user);
				}
				this.users.add(user);
				this.usersById.put(user.getString("id"), user);
			}
		}
		if (groups != null) {
			for (Map.Entry<String, JsonValue> entry : groups.entrySet()) {
				List<String> members = new ArrayList<>();
				for (JsonValue member : entry.getValue().asJsonArray()) {
					members.add(((JsonString) member).getString());
				}
				this.groups.put(entry.getKey(), members);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		// Plain http on the loopback port picked at start, whereas Okta is reached over HTTPS on
		// an org domain.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Each request received, as "METHOD /path?query" (raw, as sent). */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
			exchange.getRequestBody().readAllBytes();

			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			// Only the exact SSWS header with this server's token passes; Okta also accepts OAuth
			// 2.0 Bearer access tokens, which get 401 here.
			if (authorization == null || !authorization.equals("SSWS " + token)) {
				sendError(exchange, 401, "E0000011", "Invalid token provided", null);
				return;
			}
			// Every method but GET gets 405 here, while Okta also takes POST on /api/v1/users to
			// create a user.
			if (!"GET".equals(exchange.getRequestMethod())) {
				sendError(exchange, 405, "E0000022", "The endpoint does not support the provided HTTP method", null);
				return;
			}

			List<JsonObject> candidates;
			int defaultLimit;
			Matcher groupMatcher = GROUP_USERS_PATH.matcher(exchange.getRequestURI().getPath());
			if (USERS_PATH.equals(path)) {
				candidates = users;
				defaultLimit = 200;
			} else if (groupMatcher.matches()) {
				String groupId = groupMatcher.group(1);
				List<String> memberIds = groups.get(groupId);
				if (memberIds == null) {
					sendError(exchange, 404, "E0000007", "Not found: Resource not found: " + groupId + " (UserGroup)", null);
					return;
				}
				candidates = new ArrayList<>();
				for (String memberId : memberIds) {
					JsonObject user = usersById.get(memberId);
					if (user != null) {
						candidates.add(user);
					}
				}
				defaultLimit = 1000;
			} else {
				sendError(exchange, 404, "E0000007", "Not found: Resource not found: " + path, null);
				return;
			}

			// Okta narrows the list with its q and search parameters; this stub ignores both, so
			// such a request gets every candidate.
			Map<String, String> params = parseQuery(query);
			if (params == null) {
				sendError(exchange, 400, "E0000001", "Api validation failed: query", "malformed query: " + query);
				return;
			}
			int limit = defaultLimit;
			if (params.containsKey("limit")) {
				try {
					limit = Integer.parseInt(params.get("limit").trim());
				} catch (NumberFormatException e) {
					limit = 0;
				}
				if (limit < 1) {
					sendError(exchange, 400, "E0000001", "Api validation failed: limit", "limit: '"
							+ params.get("limit") + "' is not a positive number");
					return;
				}
				limit = Math.min(limit, defaultLimit);
			}

			String filter = params.get("filter");
			if (filter != null) {
				Predicate<JsonObject> predicate = parseFilter(filter);
				if (predicate == null) {
					sendError(exchange, 400, "E0000031", "Invalid search criteria.", "Invalid filter: " + filter);
					return;
				}
				List<JsonObject> filtered = new ArrayList<>();
				for (JsonObject user : candidates) {
					if (predicate.test(user)) {
						filtered.add(user);
					}
				}
				candidates = filtered;
			}

			int start = 0;
			String after = params.get("after");
			if (after != null) {
				start = candidates.size();
				for (int index = 0; index < candidates.size(); index++) {
					if (after.equals(candidates.get(index).getString("id"))) {
						start = index + 1;
						break;
					}
				}
			}
			int end = Math.min(candidates.size(), start + limit);

			JsonArrayBuilder page = Json.createArrayBuilder();
			for (JsonObject user : candidates.subList(start, end)) {
				page.add(user);
			}

			String self = getUrl() + path + (query != null ? "?" + query : "");
			String link = "<" + self + ">; rel=\"self\"";
			if (end < candidates.size()) {
				StringBuilder next = new StringBuilder(getUrl()).append(path).append("?after=")
						.append(URLEncoder.encode(candidates.get(end - 1).getString("id"), StandardCharsets.UTF_8))
						.append("&limit=").append(limit);
				if (filter != null) {
					next.append("&filter=").append(URLEncoder.encode(filter, StandardCharsets.UTF_8));
				}
				link += ", <" + next + ">; rel=\"next\"";
			}
			// Only Link is added; Okta's answers also carry X-Rate-Limit-Limit,
			// X-Rate-Limit-Remaining and X-Rate-Limit-Reset headers, which this stub never sends.
			exchange.getResponseHeaders().add("Link", link);
			send(exchange, 200, page.build().toString());
		} catch (RuntimeException e) {
			sendError(exchange, 500, "E0000009", "Internal Server Error", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** Reads lastUpdated (gt|ge|lt|le|eq) "date"; null when the filter cannot be read. */
	private static Predicate<JsonObject> parseFilter(String filter) {
		Matcher matcher = FILTER.matcher(filter);
		if (!matcher.matches()) {
			return null;
		}
		String operator = matcher.group(1);
		Instant bound = parseInstant(matcher.group(2));
		if (bound == null) {
			return null;
		}
		return user -> {
			Instant lastUpdated = user.get("lastUpdated") instanceof JsonString
					? parseInstant(user.getString("lastUpdated"))
					: null;
			if (lastUpdated == null) {
				return false;
			}
			int comparison = lastUpdated.compareTo(bound);
			switch (operator) {
			case "gt":
				return comparison > 0;
			case "ge":
				return comparison >= 0;
			case "lt":
				return comparison < 0;
			case "le":
				return comparison <= 0;
			default:
				return comparison == 0;
			}
		};
	}

	private static Instant parseInstant(String text) {
		try {
			return OffsetDateTime.parse(text.trim()).toInstant();
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * Splits a raw query into decoded name/value pairs; a part without '=' has an empty value. Null
	 * when an escape is malformed.
	 */
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<>();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return params;
		}
		for (String part : rawQuery.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int equals = part.indexOf('=');
			String name = equals < 0 ? part : part.substring(0, equals);
			String value = equals < 0 ? "" : part.substring(equals + 1);
			try {
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return params;
	}

	private void sendError(HttpExchange exchange, int status, String code, String summary, String cause)
			throws IOException {
		String errorId;
		synchronized (this) {
			errorId = "oae" + (++errorCount);
		}
		JsonArrayBuilder causes = Json.createArrayBuilder();
		if (cause != null) {
			causes.add(Json.createObjectBuilder().add("errorSummary", cause));
		}
		JsonObject error = Json.createObjectBuilder().add("errorCode", code).add("errorSummary", summary)
				.add("errorLink", code).add("errorId", errorId).add("errorCauses", causes).build();
		send(exchange, status, error.toString());
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

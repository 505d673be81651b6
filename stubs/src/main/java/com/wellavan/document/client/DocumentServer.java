/* Replacement for the maker's document-management client library, which is not available here: the document server behind a
 * connection definition, kept in memory (libraries, their trees of folders and documents, files, metadata, deletions and the
 * sessions of the clients), loaded from the data file's documentLibraries: {connection, id, name, comment, columns (the number
 * of folder levels), metadata: [section.name] (the metadata its items may carry), items: {name, description, metadata: {section.name: value}, items} for a folder, {name, content or file:
 * PATH, metadata} for a document}. The services the client posts are answered here, on the loaded data; no HTTP is used. */
package com.wellavan.document.client;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.wellavan.document.bean.WellavanDocumentLevel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;

import standin.Store;

public class DocumentServer {

	private static final Map<Store, Map<String, DocumentServer>> SERVERS = new WeakHashMap<>();

	/** A folder or a document of a library; the root of a library has idi 1. */
	public static class Node {
		public final int idi;
		public String name;
		public String description;
		public final Node parent;
		public final Library library;
		public final List<Node> children = new ArrayList<>();
		public final Map<String, String> metadata = new LinkedHashMap<>();
		public byte[] content;
		public boolean deleted;

		Node(Library library, Node parent, int idi, String name) {
			this.library = library;
			this.parent = parent;
			this.idi = idi;
			this.name = name;
		}

		public boolean isDocument() {
			return content != null;
		}

		/** 0 for the root, 1 for the top level, ... */
		public int depth() {
			return parent == null ? 0 : parent.depth() + 1;
		}

		/** The folders from the top level down to this node's parent. */
		public List<Node> ancestors() {
			List<Node> ancestors = new ArrayList<>();
			for (Node node = parent; node != null && node.parent != null; node = node.parent) {
				ancestors.add(0, node);
			}
			return ancestors;
		}

		/** The names from the top level, joined by /. */
		public String path() {
			StringBuilder path = new StringBuilder(library.name);
			ancestors().forEach(node -> path.append('/').append(node.name));
			return path.append('/').append(name).toString();
		}

		public WellavanDocumentLevel level() {
			if (parent == null) {
				return null;
			}
			if (isDocument()) {
				return WellavanDocumentLevel.DOCUMENT;
			}
			int depth = depth();
			return depth >= library.columns ? WellavanDocumentLevel.CHEMISE : WellavanDocumentLevel.values()[depth - 1];
		}

		/** The child of that name, deleted ones left out. */
		public Node child(String childName) {
			return children.stream().filter(child -> !child.deleted && child.name.equals(childName)).findFirst().orElse(null);
		}
	}

	/** A library: its root and its items by idi. */
	public static class Library {
		public final int id;
		public final String name;
		public final String comment;
		public final int columns;
		public final Node root;
		/** The metadata its items may carry, each section.name. */
		public final List<String> metadata = new ArrayList<>();
		final Map<Integer, Node> items = new LinkedHashMap<>();
		private int lastIdi = 1;

		Library(int id, String name, String comment, int columns) {
			this.id = id;
			this.name = name;
			this.comment = comment;
			this.columns = columns;
			this.root = new Node(this, null, 1, name);
			items.put(1, root);
		}

		Node add(Node parent, String name) {
			Node node = new Node(this, parent, ++lastIdi, name);
			parent.children.add(node);
			items.put(node.idi, node);
			return node;
		}

		public Node item(int idi) {
			return items.get(idi);
		}
	}

	private final String connectionName;
	private final String url;
	private final Map<Integer, Library> libraries = new LinkedHashMap<>();
	/** The open sessions: token to the library connected (0 when none). */
	private final Map<String, Integer> sessions = new LinkedHashMap<>();

	private DocumentServer(String connectionName, String url) {
		this.connectionName = connectionName;
		this.url = url;
	}

	/** The server of the connection of that name, loaded from the data file the first time. */
	public static synchronized DocumentServer named(String connectionName, String url) {
		Map<String, DocumentServer> servers = SERVERS.computeIfAbsent(Store.get(), store -> new LinkedHashMap<>());
		DocumentServer server = servers.get(connectionName);
		if (server == null) {
			server = new DocumentServer(connectionName, url != null ? url : "http://127.0.0.1/wellavan-document/" + connectionName);
			server.load();
			servers.put(connectionName, server);
		}
		return server;
	}

	/** The servers used so far with the store in use. */
	public static synchronized List<DocumentServer> all() {
		return new ArrayList<>(SERVERS.getOrDefault(Store.get(), Collections.emptyMap()).values());
	}

	/** The server whose address starts that service URL, or null. */
	static synchronized DocumentServer at(String serviceUrl) {
		Map<String, DocumentServer> servers = SERVERS.getOrDefault(Store.get(), Collections.emptyMap());
		return servers.values().stream().filter(server -> serviceUrl.startsWith(server.url + "/")).findFirst().orElse(null);
	}

	private void load() {
		Object section = Store.get().getSections().get("documentLibraries");
		if (!(section instanceof javax.json.JsonArray)) {
			return;
		}
		for (JsonValue value : (javax.json.JsonArray) section) {
			JsonObject json = (JsonObject) value;
			if (!connectionName.equals(json.getString("connection", null))) {
				continue;
			}
			Library library = new Library(json.getInt("id"), json.getString("name"), json.getString("comment", null), json.getInt("columns", 4));
			libraries.put(library.id, library);
			if (json.containsKey("metadata")) {
				json.getJsonArray("metadata").forEach(metadata -> library.metadata.add(((JsonString) metadata).getString()));
			}
			loadItems(library, library.root, json);
		}
	}

	private void loadItems(Library library, Node parent, JsonObject json) {
		if (!json.containsKey("items")) {
			return;
		}
		for (JsonValue value : json.getJsonArray("items")) {
			JsonObject item = (JsonObject) value;
			Node node = library.add(parent, item.getString("name"));
			node.description = item.getString("description", null);
			if (item.containsKey("content")) {
				node.content = item.getString("content").getBytes(StandardCharsets.UTF_8);
			}
			else if (item.containsKey("file")) {
				try {
					node.content = Files.readAllBytes(Path.of(item.getString("file").replaceFirst("^file:", "")));
				}
				catch (IOException e) {
					throw new IllegalStateException("Cannot read " + item.getString("file"), e);
				}
			}
			if (item.containsKey("metadata")) {
				item.getJsonObject("metadata").forEach((name, metadata) -> node.metadata.put(name, ((JsonString) metadata).getString()));
			}
			node.deleted = item.getBoolean("deleted", false);
			loadItems(library, node, item);
		}
	}

	public String getUrl() {
		return url;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public List<Library> getLibraries() {
		return new ArrayList<>(libraries.values());
	}

	public Library library(int id) {
		return libraries.get(id);
	}

	/** Opens a session; its token goes with each call. */
	public synchronized String login() {
		String token = UUID.randomUUID().toString();
		sessions.put(token, 0);
		return token;
	}

	private void check(String token) {
		if (token == null || !sessions.containsKey(token)) {
			throw new SDKException("wellavan-document.services.error.invalid.token");
		}
	}

	/** Connects the session to a library: the items of the later calls are that library's. */
	public synchronized void connect(String token, int libraryId) {
		check(token);
		if (!libraries.containsKey(libraryId)) {
			throw new SDKException("wellavan-document.services.error.unknown.library", new String[] { String.valueOf(libraryId) });
		}
		sessions.put(token, libraryId);
	}

	/** The library the session is connected to. */
	public synchronized Library connected(String token) {
		check(token);
		Library library = libraries.get(sessions.get(token));
		if (library == null) {
			throw new SDKException("wellavan-document.services.error.not.connected");
		}
		return library;
	}

	private Node node(Library library, String idi) {
		Node node = idi == null ? null : library.item(Integer.parseInt(idi.trim()));
		if (node == null) {
			throw new SDKException("wellavan-document.services.error.unknown.item", new String[] { String.valueOf(idi) });
		}
		return node;
	}

	/** Answers a service call: its name, its parameters and the session's token. */
	public synchronized JsonObject call(String service, Map<String, String> params, String token) {
		check(token);
		switch (service) {
			case "disconnect":
				sessions.put(token, 0);
				return ok();
			case "logout":
				sessions.remove(token);
				return ok();
			default:
				break;
		}
		Library library = connected(token);
		switch (service) {
			case "get_item_for_idi": {
				Node node = library.item(Integer.parseInt(params.get("idi")));
				return node == null ? null : json(node);
			}
			case "get_Items": {
				JsonArrayBuilder items = Json.createArrayBuilder();
				node(library, params.get("owner_idi")).children.forEach(child -> items.add(json(child)));
				return Json.createObjectBuilder().add("items", items).build();
			}
			case "get_item_idi_for_lib": {
				Node owner = library.item(Integer.parseInt(params.get("owner_idi")));
				Node node = owner == null ? null : owner.child(params.get("lib"));
				return node == null ? null : json(node);
			}
			case "get_item_for_criteria": {
				Node node = library.root;
				for (String criterion : new String[] { "c1", "c2", "c3", "c4", "folder" }) {
					if (params.containsKey(criterion)) {
						node = node.child(params.get(criterion));
						if (node == null) {
							return null;
						}
					}
				}
				return node == library.root ? null : json(node);
			}
			case "create_branch":
				return Json.createObjectBuilder().add("last_idi", createBranch(library, node(library, params.get("idi")), params.get("branch")).idi).build();
			case "delete_item":
				delete(library, node(library, params.get("idi")), "true".equals(params.get("erase")));
				return ok();
			default:
				throw new SDKException("wellavan-document.services.error.unknown.service", new String[] { service });
		}
	}

	private static JsonObject ok() {
		return Json.createObjectBuilder().add("result", "ok").build();
	}

	/** Creates the missing folders of a branch ("A","B",... quoted and joined by commas) under a folder; returns the last one. */
	private Node createBranch(Library library, Node from, String branch) {
		List<String> names = new ArrayList<>();
		for (String name : branch.split(",")) {
			String unquoted = name.trim().replaceAll("^\"|\"$", "");
			if (unquoted.isEmpty()) {
				throw new SDKException("wellavan-document.services.error.empty.name");
			}
			names.add(unquoted);
		}
		Node node = from;
		for (String name : names) {
			Node child = node.child(name);
			if (child == null) {
				if (node.isDocument() || node.depth() >= library.columns) {
					throw new SDKException("wellavan-document.services.error.path.too.long");
				}
				child = library.add(node, name);
				Store.get().record("document server " + connectionName + ": created the folder " + child.path() + " (" + child.idi + ")");
			}
			node = child;
		}
		return node;
	}

	private void delete(Library library, Node node, boolean erase) {
		if (node.parent == null) {
			throw new SDKException("wellavan-document.services.error.root");
		}
		if (erase) {
			node.parent.children.remove(node);
			library.items.remove(node.idi);
			Store.get().record("document server " + connectionName + ": erased " + node.path() + " (" + node.idi + ")");
		}
		else if (!node.deleted) {
			node.deleted = true;
			Store.get().record("document server " + connectionName + ": moved " + node.path() + " (" + node.idi + ") to the bin");
		}
	}

	/** Uploads a file as a new document of a folder. */
	public synchronized Node upload(String token, String folderIdi, String name, byte[] content) {
		Library library = connected(token);
		Node folder = node(library, folderIdi);
		if (folder.isDocument() || folder.parent == null) {
			throw new SDKException("wellavan-document.services.error.not.a.folder", new String[] { folderIdi });
		}
		if (name == null || name.isEmpty()) {
			throw new SDKException("wellavan-document.services.error.empty.name");
		}
		Node document = library.add(folder, name);
		document.content = content;
		Store.get().record("document server " + connectionName + ": uploaded " + document.path() + " (" + document.idi + ", " + content.length + " bytes)");
		return document;
	}

	/** Sets a metadata of an item. */
	public synchronized void setMetadata(String token, int idi, String section, String name, String value) {
		Node node = node(connected(token), String.valueOf(idi));
		String key = section == null ? name : section + "." + name;
		node.metadata.put(key, value);
		Store.get().record("document server " + connectionName + ": " + node.path() + " metadata " + key + " = " + value);
	}

	/** The item as the services write it. */
	JsonObject json(Node node) {
		JsonObjectBuilder json = Json.createObjectBuilder().add("idi", node.idi).add("title", node.name);
		WellavanDocumentLevel level = node.level();
		json.add("level", level == null ? 0 : level.getCode()).add("drive_level", node.depth());
		StringBuilder location = new StringBuilder();
		StringBuilder parents = new StringBuilder();
		for (Node ancestor : node.ancestors()) {
			location.append(location.length() > 0 ? "\\" : "").append(ancestor.name);
			parents.append(parents.length() > 0 ? "\\" : "").append(ancestor.idi);
		}
		json.add("location", location.toString()).add("parents_idis", parents.toString()).add("is_deleted", node.deleted);
		if (node.description != null) {
			json.add("description", node.description);
		}
		if (node.isDocument()) {
			json.add("documents", Json.createArrayBuilder().add(node.name));
		}
		return json.build();
	}

	/** The libraries and their trees, one line an item, as the launcher prints them. */
	public List<String> listing() {
		List<String> lines = new ArrayList<>();
		for (Library library : libraries.values()) {
			lines.add("library " + library.id + " " + library.name + (library.comment == null ? "" : " (" + library.comment + ")") + ", " + library.columns + " levels");
			list(library.root, "  ", lines);
		}
		return lines;
	}

	private void list(Node parent, String indent, List<String> lines) {
		for (Node node : parent.children) {
			lines.add(indent + node.idi + " " + node.name + " [" + node.level() + "]" + (node.deleted ? " (in the bin)" : "")
					+ (node.isDocument() ? " " + node.content.length + " bytes" : "") + (node.metadata.isEmpty() ? "" : " " + node.metadata));
			list(node, indent + "  ", lines);
		}
	}
}

/* Replacement for the maker's document-management client library, which is not available here: the client of a document server
 * reached through a connection definition (its value url names the server's address); it opens a session on creation. */
package com.wellavan.document.client;

import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.wellavan.document.bean.WellavanDocumentLibrary;
import com.wellavan.document.bean.metadata.Metadata;
import com.wellavan.document.bean.storage.WellavanDocumentItem;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LibraryClient {

	private final DocumentServer server;
	private final String token;
	protected final IContext context;

	public LibraryClient(IConnectionDefinition<?> connectionDefinition, IContext context) {
		if (connectionDefinition == null) {
			throw new SDKException("wellavan-document.services.error.no.connection");
		}
		this.server = DocumentServer.named(connectionDefinition.getName(), connectionDefinition instanceof ConnectionDefinition
				? (String) ((ConnectionDefinition) connectionDefinition).getValue("url") : null);
		this.context = context;
		this.token = server.login();
	}

	/** The session's token. */
	public String getToken() {
		return token;
	}

	/** The address of a service of the server. */
	public URL getServiceUrl(String service) {
		try {
			return new URL(server.getUrl() + "/" + service);
		}
		catch (MalformedURLException e) {
			throw new SDKException(e);
		}
	}

	/** Connects the session to a library. */
	public void gedConnect(int libraryId) {
		server.connect(token, libraryId);
	}

	/** The libraries of the server. */
	public List<WellavanDocumentLibrary> getLibs() {
		List<WellavanDocumentLibrary> libs = new ArrayList<>();
		server.getLibraries().forEach(library -> libs.add(new WellavanDocumentLibrary(library.id, library.name, library.comment)));
		return libs;
	}

	/** The number of folder levels of the library connected. */
	public int getMaxColumnsCount() {
		return server.connected(token).columns;
	}

	/** The items under an item of the library connected, deleted ones left out. */
	public List<WellavanDocumentItem> gedGetItems(int idi) {
		DocumentServer.Library library = server.connected(token);
		DocumentServer.Node parent = library.item(idi);
		if (parent == null) {
			throw new SDKException("wellavan-document.services.error.unknown.item", new String[] { String.valueOf(idi) });
		}
		List<WellavanDocumentItem> items = new ArrayList<>();
		for (DocumentServer.Node node : parent.children) {
			if (!node.deleted) {
				items.add(item(node));
			}
		}
		return items;
	}

	/** Uploads a file as a new document of a folder of the library connected. */
	public WellavanDocumentItem uploadDocumentsForFolderIdi(String folderIdi, String name, File file) {
		try {
			return item(server.upload(token, folderIdi, name, Files.readAllBytes(file.toPath())));
		}
		catch (IOException e) {
			throw new SDKException(e);
		}
	}

	/** Sets a metadata of an item of the library connected. */
	public void updateItemMetadata(WellavanDocumentItem item, Metadata metadata, String value) {
		server.setMetadata(token, item.getIdi(), metadata.getSection(), metadata.getName(), value);
	}

	private static WellavanDocumentItem item(DocumentServer.Node node) {
		WellavanDocumentItem item = new WellavanDocumentItem(node.idi);
		item.setName(node.name);
		item.setDescription(node.description);
		item.setLevel(node.level() == null ? 0 : node.level().getCode());
		item.setDriveLevel(node.depth());
		return item;
	}
}

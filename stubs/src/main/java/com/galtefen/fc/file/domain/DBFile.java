/* Stand-in for the host platform, which is not available here: a file kept by the host: an attachment of a resource's field. */
package com.galtefen.fc.file.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IResource;

import com.galtefen.vdoc.sdk.Modules;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.io.InputStream;

import standin.Store;

public class DBFile extends BaseDomain implements IAttachment {

	private byte[] content;
	private long size;
	private IResource resource;
	private String propertyName;

	public DBFile(String name, byte[] content) {
		super("dbFile", name);
		this.content = content;
		this.size = content.length;
	}

	/** A new empty file of that name, whose content is given next (the number is the host's version of the file; the stand-in keeps no versions). */
	public DBFile(String name, int version) {
		this(name, new byte[0]);
	}

	/** The file's content: what the stream gives. */
	public void setContent(InputStream input) throws IOException {
		content = input.readAllBytes();
		size = content.length;
	}

	/** Keeps the file as an attachment of the resource's field. */
	public void attachTo(IResource resource, String propertyName) {
		this.resource = resource;
		this.propertyName = propertyName;
		Store.get().add(this);
	}

	public IResource getResource() {
		return resource;
	}

	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public String getURI() {
		return getProtocolURI();
	}

	/** Writes the content into the file. */
	@Override
	public void getContent(File file) {
		try {
			Files.write(file.toPath(), content);
		}
		catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}

	/**
	 * Where the host keeps the file: files/<key>/<name> in the storage folder of the portal
	 * configuration (storageFolder), written there when first asked.
	 */
	public String getPhysicalPath() {
		String storage = Modules.getPortalModule().getConfiguration().getStringProperty("storageFolder", System.getProperty("java.io.tmpdir"));
		File file = new File(storage, "files/" + getId() + "/" + getName());
		try {
			if (!file.exists()) {
				Files.createDirectories(file.getParentFile().toPath());
				getContent(file);
			}
		}
		catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
		return file.getPath();
	}

	@Override
	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}

	@Override
	public byte[] getContent() {
		return content.clone();
	}

	@Override
	public void getContent(java.io.OutputStream output) throws IOException {
		output.write(content);
	}

	@Override
	public long getSize() {
		return size;
	}

	/** The size the host keeps for the file (refreshed by the caller after a write). */
	public void setSize(long size) {
		this.size = size;
	}

	/** Writes a new content: kept (and written where the host keeps the file, when it is there) when the stream is closed. */
	@Override
	public java.io.OutputStream getOutputStream() {
		return new java.io.ByteArrayOutputStream() {
			private boolean closed;

			@Override
			public void close() throws IOException {
				if (closed) {
					return;
				}
				closed = true;
				content = toByteArray();
				Store.get().record("wrote " + content.length + " bytes into " + getName() + (resource == null ? "" : " of " + resource.getProtocolURI() + "." + propertyName));
				File file = new File(Modules.getPortalModule().getConfiguration().getStringProperty("storageFolder", System.getProperty("java.io.tmpdir")), "files/" + getId() + "/" + getName());
				if (file.exists()) {
					Files.write(file.toPath(), content);
				}
			}
		};
	}
}

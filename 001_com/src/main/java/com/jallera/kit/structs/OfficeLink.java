/*
 * Mutable holder for an office document link: a native resource plus reference, label, protocol
 * support, conversion date, checksum and thumbnail data. Every value is set and read through plain
 * accessors, and nothing is derived or checked. The native resource can be set only through the
 * one-argument constructor, and the no-argument constructor leaves it null.
 */
package com.jallera.kit.structs;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.io.InputStream;
import java.util.Date;

public class OfficeLink {

	/** Le logger. */
	private static final Logger LOG = Logger.getLogger(OfficeLink.class);

	protected IResource nativeObject;
	
	protected String reference;
	
	protected String label;
	
	protected IProtocolSupport protocolSupport;
	
	protected Date convertedDate;
	
	protected String checksum;
	
	protected IAttachment thumbnailAttachment;
	
	protected InputStream thumbnailInputStream;

	public OfficeLink() {
		
	}

	public OfficeLink(IResource nativeResource) {
		this.nativeObject = nativeResource;
	}
	
	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public IProtocolSupport getProtocolSupport() {
		return protocolSupport;
	}
	
	public void setProtocolSupport(IProtocolSupport protocolSupport) {
		this.protocolSupport = protocolSupport;
	}
	
	public Date getConvertedDate() {
		return convertedDate;
	}
	
	public void setConvertedDate(Date convertedDate) {
		this.convertedDate = convertedDate;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	public IAttachment getThumbnailAttachment() {
		return thumbnailAttachment;
	}
	
	/**
	 * Despite its name, this stores the attachment that getThumbnailAttachment returns.
	 */
	public void setThumbnailProtocolSupport(IAttachment thumbnailAttachment) {
		this.thumbnailAttachment = thumbnailAttachment;
	}

	/**
	 * The stream is stored as given; the holder neither reads nor closes it.
	 */
	public InputStream getThumbnailInputStream() {
		return thumbnailInputStream;
	}

	public void setThumbnailInputStream(InputStream thumbnailInputStream) {
		this.thumbnailInputStream = thumbnailInputStream;
	}
	
	public IResource getNativeResource() {
		return this.nativeObject;
	}
	
}

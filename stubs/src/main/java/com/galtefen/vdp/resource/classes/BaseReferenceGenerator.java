/* Stand-in for the host platform, which is not available here: base of the reference generators. The host hands in the resource and its reference format, a <reference key=".."> element whose children are the fragments: <text value=".."/>, <field name=".."/> (a field's value), <chrono digits="4"/> (the counter, zero-padded) and <date format="yyyy"/> (now); then it asks the key, the next chrono of the key's counter, and the reference. */
package com.galtefen.vdp.resource.classes;

import com.galtefen.vdoc.sdk.interfaces.IResource;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.Store;

public abstract class BaseReferenceGenerator {

	private IResource resource;
	private Element format;
	private String key;
	private long chrono;

	public void init(IResource resource, Element format) {
		this.resource = resource;
		this.format = format;
	}

	public IResource getResource() {
		return resource;
	}

	/** The reference format handed in. */
	public Element getFormat() {
		return format;
	}

	/** The name of the counter the chronos are taken from: the key id as given. */
	public String generateKey(String keyId) {
		this.key = keyId;
		return keyId;
	}

	/** The next value of the key's counter in the resource's project (a counter starts at 1). */
	public long generateChrono(long resourceId) {
		long project = Store.projectOf(resource) == null ? 0 : Store.projectOf(resource).getId().toLong();
		for (Object[] counter : Store.get().getChronos()) {
			if (counter[1].equals(key) && ((Number) counter[2]).longValue() == project) {
				counter[0] = ((Number) counter[0]).longValue() + 1;
				chrono = (Long) counter[0];
				return chrono;
			}
		}
		Store.get().getChronos().add(new Object[] { 1L, key, project });
		chrono = 1;
		return chrono;
	}

	/** The reference: each fragment of the format written by generateReferenceFragment with the last chrono, one after the other. */
	public String generateReference(String key) {
		StringBuilder reference = new StringBuilder();
		for (Node child = format.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				String fragment = generateReferenceFragment((Element) child, String.valueOf(chrono));
				reference.append(fragment == null ? "" : fragment);
			}
		}
		return reference.toString();
	}

	/** A fragment of the reference: a text, a field's value, the chrono or the date; "" for another element. */
	public String generateReferenceFragment(Element fragment, String chrono) {
		switch (fragment.getNodeName()) {
		case "text":
			return fragment.getAttribute("value");
		case "field":
			Object value = resource.getValue(fragment.getAttribute("name"));
			return value == null ? "" : value.toString();
		case "chrono":
			int digits = fragment.hasAttribute("digits") ? Integer.parseInt(fragment.getAttribute("digits")) : 0;
			return "0".repeat(Math.max(0, digits - chrono.length())) + chrono;
		case "date":
			return new SimpleDateFormat(fragment.hasAttribute("format") ? fragment.getAttribute("format") : "yyyy").format(new Date());
		default:
			return "";
		}
	}

	/** Whether the reference written is kept: as the host found it. */
	public boolean isFormatValid(boolean isValid) {
		return isValid;
	}
}

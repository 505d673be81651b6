/* Stand-in for the host platform, which is not available here: base of the extensions that decide whether a reference is generated for a resource; the host hands in the resource and the reference format. */
package com.galtefen.vdp.resource.classes.test;

import com.galtefen.vdoc.sdk.interfaces.IResource;

import org.w3c.dom.Element;

public abstract class BaseTestReferenceGeneratorExtension {

	private IResource resource;
	private Element format;

	public void init(IResource resource, Element format) {
		this.resource = resource;
		this.format = format;
	}

	public IResource getResource() {
		return resource;
	}

	/** The reference format. */
	public Element getFormat() {
		return format;
	}

	/** Whether the reference is generated: yes by default. */
	public boolean testGenerateReference() {
		return true;
	}
}

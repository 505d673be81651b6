/* Stand-in for the host platform, which is not available here: a field of a domain object that a query loads with its results. */
package com.galtefen.vdoc.core.domain;

public class DomainFieldToInitialize {

	private final String name;

	public DomainFieldToInitialize(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

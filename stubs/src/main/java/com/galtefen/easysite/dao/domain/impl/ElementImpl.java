/* Stand-in for the host platform, which is not available here: the site module's element of a kind of component (its name, such as sys.medias.image). */
package com.galtefen.easysite.dao.domain.impl;

public class ElementImpl {

	private final String name;

	public ElementImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

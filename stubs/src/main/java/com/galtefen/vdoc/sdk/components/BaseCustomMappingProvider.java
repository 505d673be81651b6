/* Stand-in for the host platform, which is not available here: base of a mapping provider: the object it is defined on (its definition object). */
package com.galtefen.vdoc.sdk.components;

import com.galtefen.vdoc.sdk.interfaces.IMappingProvider;

public abstract class BaseCustomMappingProvider<T> implements IMappingProvider<T>, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final Object definitionObject;

	public BaseCustomMappingProvider(Object definitionObject) {
		this.definitionObject = definitionObject;
	}

	/** What the mapping component built the provider on (a SQL text, a mapping, a definition), or null. */
	public Object getDefinitionObject() {
		return definitionObject;
	}
}

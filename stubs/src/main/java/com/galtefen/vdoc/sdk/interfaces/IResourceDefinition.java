/* Stand-in for the host platform, which is not available here: a resource definition: the properties of a kind of resource. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface IResourceDefinition extends IScopeContainer {

	IProperty getProperty(String name);

	Collection<IProperty> getProperties();

	IForm getForm();

	/** The key of the definition in the platform's tables. */
	IStorageKey getId();
}

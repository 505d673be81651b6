/* Stand-in for the host platform, which is not available here: a catalog of a project. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface ICatalog extends IScopeContainer {

	IProject getProject();

	/** The kind of catalog (0 process, 4 storage, as the platform numbers them). */
	int getType();

	IConfiguration getConfiguration();

	IOperatorRole getOperatorRole(String name);

	Collection<IOperatorRole> getOperatorRoles();

	boolean isConfidential();

	IStorageKey getId();

	/** The property of that name of the catalog's documents and rows (of the first of its definitions that has it), or null. */
	IProperty getProperty(String name);
}

/* Stand-in for the host platform, which is not available here: a catalog of a project. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface ICatalog extends IScopeContainer {

	IProject getProject();

	IConfiguration getConfiguration();

	IOperatorRole getOperatorRole(String name);

	Collection<IOperatorRole> getOperatorRoles();

	boolean isConfidential();

	IStorageKey getId();
}

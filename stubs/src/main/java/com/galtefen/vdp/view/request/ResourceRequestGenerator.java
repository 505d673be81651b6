/* Stand-in for the host platform, which is not available here: the rows of a view on storage resources. */
package com.galtefen.vdp.view.request;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdp.views.query.Definition;

import java.util.List;
import java.util.Map;

import standin.Store;

public class ResourceRequestGenerator extends BaseRequestGenerator {

	public ResourceRequestGenerator(Definition definition, User user, Map<String, Object> parameters) {
		super(definition, user, parameters);
	}

	@Override
	protected List<ProcessStorageResource> candidates(IScopeContainer scope) {
		return Store.get().all(ProcessStorageResource.class, resource -> resource.getDefinition() == scope || resource.getCatalog() == scope);
	}
}

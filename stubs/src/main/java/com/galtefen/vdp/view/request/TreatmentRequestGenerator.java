/* Stand-in for the host platform, which is not available here: the rows of a view on workflow instances. */
package com.galtefen.vdp.view.request;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdp.views.query.Definition;

import java.util.List;
import java.util.Map;

import standin.Store;

public class TreatmentRequestGenerator extends BaseRequestGenerator {

	public TreatmentRequestGenerator(Definition definition, User user, Map<String, Object> parameters) {
		super(definition, user, parameters);
	}

	@Override
	protected List<ProcessWorkflowInstance> candidates(IScopeContainer scope) {
		return Store.get().all(ProcessWorkflowInstance.class, instance -> inScope(instance.getWorkflow(), scope));
	}
}

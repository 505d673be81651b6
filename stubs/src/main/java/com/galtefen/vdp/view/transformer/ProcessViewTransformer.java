/* Stand-in for the host platform, which is not available here: turns a view definition into the request of its nature. */
package com.galtefen.vdp.view.transformer;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.view.request.ActivityRequestGenerator;
import com.galtefen.vdp.view.request.IRequestGenerator;
import com.galtefen.vdp.view.request.ResourceRequestGenerator;
import com.galtefen.vdp.view.request.TreatmentRequestGenerator;
import com.galtefen.vdp.views.query.Definition;

import java.util.List;
import java.util.Map;

public class ProcessViewTransformer {

	private final IRequestGenerator requestGenerator;

	public ProcessViewTransformer(Project project, Definition definition, User user, String language, boolean design, List<?> extensions, Map<String, Object> parameters) {
		switch (definition.getNature()) {
			case "resource":
				requestGenerator = new ResourceRequestGenerator(definition, user, parameters);
				break;
			case "activity":
				requestGenerator = new ActivityRequestGenerator(definition, user, parameters);
				break;
			default:
				requestGenerator = new TreatmentRequestGenerator(definition, user, parameters);
		}
	}

	public IRequestGenerator getRequestGenerator() {
		return requestGenerator;
	}
}

/*
 * Writes each entry of the fields map onto the wrapped resource as a property value, then returns
 * the report level given at construction unchanged; an empty map sets nothing.
 */
package com.jallera.kit.ui.providers.wizards.extensions;

import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.jallera.kit.ui.providers.wizards.base.BaseBatchActionExtension;

import java.util.Map;

public class UpdateBatchActionExtension extends BaseBatchActionExtension {

	public UpdateBatchActionExtension(IConfiguration configuration, IResource resource,
			Map<String, String> parameters, String configurationPrefix, int reportLevel) {
		super(configuration, resource, parameters, configurationPrefix, reportLevel);
	}

	@Override
	public int onExecute(final IContext context, Map<String, Object> fields) {
		for (Map.Entry<String, Object> entry : fields.entrySet()) {
			getResource().setValue(entry.getKey(), entry.getValue());
		}
		// The result never depends on how many values were written.
		return getReportLevel();
	}

}

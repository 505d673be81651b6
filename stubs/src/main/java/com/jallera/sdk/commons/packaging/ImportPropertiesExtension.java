/* Replacement for the maker's SDK library, which is not available here: a package task that adds properties to a resource
 * definition. Parameters: project (default sys_DirectoryProject, a system project), catalog (default
 * sys_Directory), definition (the resource definition, required); every other parameter adds the
 * property of that name with the value as its type (string, integer, date, user, ...), unless the
 * definition has it already. */
package com.jallera.sdk.commons.packaging;

import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

import java.util.Map;
import java.util.Set;

public class ImportPropertiesExtension extends BaseTaskExtension {

	private static final Set<String> TARGET = Set.of("project", "catalog", "definition");

	@Override
	protected void execute(Map<String, String> parameters) throws Exception {
		ResourceDefinition definition = ImportTablesExtension.definition(parameters, parameters.get("definition"));
		if (definition == null) {
			throw new IllegalArgumentException("No resource definition " + parameters.get("definition"));
		}
		parameters.forEach((name, type) -> {
			if (!TARGET.contains(name) && definition.getProperty(name) == null) {
				definition.addProperty(new Property(name, definition, type));
			}
		});
		definition.save(getWorkflowModule().getSysadminContext());
	}
}

/* Replacement for the maker's SDK library, which is not available here: a package task that creates storage tables. Parameters:
 * project (default sys_DirectoryProject, a system project), catalog (default sys_Directory); every
 * other parameter names a table, its value its properties as name:type pairs separated by ";"
 * (code:string;level:integer). A table that exists already gets the properties it lacks. */
package com.jallera.sdk.commons.packaging;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;

import java.util.Map;

public class ImportTablesExtension extends BaseTaskExtension {

	@Override
	protected void execute(Map<String, String> parameters) throws Exception {
		ICatalog catalog = catalog(parameters);
		for (Map.Entry<String, String> table : parameters.entrySet()) {
			if ("project".equals(table.getKey()) || "catalog".equals(table.getKey())) {
				continue;
			}
			ResourceDefinition definition = definition(parameters, table.getKey());
			if (definition == null) {
				definition = new StorageResourceDefinition(table.getKey(), (Catalog) catalog);
			}
			for (String property : table.getValue().split(";")) {
				String[] nameAndType = property.split(":");
				if (definition.getProperty(nameAndType[0].trim()) == null) {
					definition.addProperty(new Property(nameAndType[0].trim(), definition, nameAndType.length > 1 ? nameAndType[1].trim() : "string"));
				}
			}
			definition.save(getWorkflowModule().getSysadminContext());
		}
	}

	static ICatalog catalog(Map<String, String> parameters) throws Exception {
		IContext context = Modules.getWorkflowModule().getSysadminContext();
		IProject project = VDocManagers.getProjectManager().getProjectByName(parameters.getOrDefault("project", "sys_DirectoryProject"), null);
		if (project == null) {
			throw new IllegalArgumentException("No system project " + parameters.getOrDefault("project", "sys_DirectoryProject"));
		}
		ICatalog catalog = Modules.getWorkflowModule().getCatalog(context, parameters.getOrDefault("catalog", "sys_Directory"), project);
		if (catalog == null) {
			throw new IllegalArgumentException("No catalog " + parameters.getOrDefault("catalog", "sys_Directory"));
		}
		return catalog;
	}

	static ResourceDefinition definition(Map<String, String> parameters, String name) throws Exception {
		return (ResourceDefinition) Modules.getWorkflowModule().getResourceDefinition(Modules.getWorkflowModule().getSysadminContext(), catalog(parameters), name);
	}
}

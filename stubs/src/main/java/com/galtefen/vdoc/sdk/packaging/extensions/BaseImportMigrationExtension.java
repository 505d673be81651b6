/* Stand-in for the host platform, which is not available here: base of the package tasks that also run around the import of a
 * project: before it, and after it with the imported project. */
package com.galtefen.vdoc.sdk.packaging.extensions;

import com.galtefen.vdoc.core.io.ImportContext;
import com.galtefen.vdoc.project.domain.Project;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseImportMigrationExtension extends BaseTaskExtension {

	private final Map<String, String> importParameters = new HashMap<>();

	@Override
	public void run(Map<String, String> parameters) throws Exception {
		importParameters.putAll(parameters);
		super.run(parameters);
	}

	public Map<String, String> getImportParameters() {
		return importParameters;
	}

	public abstract void beforeImport(ImportContext importContext);

	public abstract void afterImport(Project project);
}

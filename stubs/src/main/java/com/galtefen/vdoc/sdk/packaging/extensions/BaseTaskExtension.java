/* Stand-in for the host platform, which is not available here: base of the tasks a package runs when it is installed, with the
 * package's parameters. */
package com.galtefen.vdoc.sdk.packaging.extensions;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IProjectModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.io.File;
import java.util.Map;

public abstract class BaseTaskExtension {

	protected abstract void execute(Map<String, String> parameters) throws Exception;

	/** Runs the task as the host does on installing its package. */
	public void run(Map<String, String> parameters) throws Exception {
		execute(parameters);
	}

	/** A file of the package: in the package folder of the portal configuration (packageFolder). */
	public File getConfigurationFile(String name) {
		return new File(getPortalModule().getConfiguration().getStringProperty("packageFolder", "."), name);
	}

	public Logger getLogger() {
		return Logger.getLogger(getClass());
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public IDirectoryModule getDirectoryModule() {
		return Modules.getDirectoryModule();
	}

	public IProjectModule getProjectModule() {
		return Modules.getProjectModule();
	}

	public IPortalModule getPortalModule() {
		return Modules.getPortalModule();
	}
}

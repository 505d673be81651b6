/* Stand-in for the host platform, which is not available here: hands the host's modules (as Modules does). */
package com.galtefen.vdoc.sdk;

import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

public class ModulesFactory {

	public static IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	/** Gives back a module taken from the factory. */
	public static void releaseModule(Object module) {
	}

	public static com.galtefen.vdoc.sdk.modules.IDirectoryModule getDirectoryModule() {
		return Modules.getDirectoryModule();
	}
}

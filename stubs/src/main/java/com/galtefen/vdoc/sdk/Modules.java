/* Stand-in for the host platform, which is not available here: hands the host modules to the kit. */
package com.galtefen.vdoc.sdk;

import com.galtefen.vdoc.sdk.impl.ProcessDirectoryModule;
import com.galtefen.vdoc.sdk.impl.ProcessLibraryModule;
import com.galtefen.vdoc.sdk.impl.ProcessPortalModule;
import com.galtefen.vdoc.sdk.impl.ProcessProjectModule;
import com.galtefen.vdoc.sdk.impl.ProcessSiteModule;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowModule;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IProjectModule;
import com.galtefen.vdoc.sdk.modules.ISiteModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

/**
 * Builds each of the six modules once, when the class is first loaded, and every getter hands back
 * that same instance to all callers.
 */
public class Modules {

	private static final IWorkflowModule WORKFLOW_MODULE = new ProcessWorkflowModule();
	private static final IDirectoryModule DIRECTORY_MODULE = new ProcessDirectoryModule();
	private static final IPortalModule PORTAL_MODULE = new ProcessPortalModule();
	private static final IProjectModule PROJECT_MODULE = new ProcessProjectModule();
	private static final ISiteModule SITE_MODULE = new ProcessSiteModule();
	private static final ILibraryModule LIBRARY_MODULE = new ProcessLibraryModule();

	public static IWorkflowModule getWorkflowModule() {
		return WORKFLOW_MODULE;
	}

	public static IDirectoryModule getDirectoryModule() {
		return DIRECTORY_MODULE;
	}

	public static IPortalModule getPortalModule() {
		return PORTAL_MODULE;
	}

	public static IProjectModule getProjectModule() {
		return PROJECT_MODULE;
	}

	public static ILibraryModule getLibraryModule() {
		return LIBRARY_MODULE;
	}

	public static ISiteModule getSiteModule() {
		return SITE_MODULE;
	}

	/** Gives a module back when the caller is done with it; the stand-in's modules hold nothing. */
	public static void releaseModule(IModule module) {
	}
}

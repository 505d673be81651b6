/* Stand-in for the host platform, which is not available here: what the document and storage
 * resource extensions share: the screen the host hands them, its modules, and the host's default
 * for each hook (go on). */
package com.galtefen.vdoc.sdk.document.extensions;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.impl.ProcessResourceController;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.core.document.CoreDocument;

public abstract class BaseResourceExtension {

	protected static final Logger LOGGER = Logger.getLogger(BaseResourceExtension.class);

	private ProcessResourceController resourceController;

	/** Handed by the host when the screen opens. */
	public void setResourceController(ProcessResourceController resourceController) {
		this.resourceController = resourceController;
	}

	public IResourceController getResourceController() {
		return resourceController;
	}

	public CoreDocument getDocument() {
		return resourceController.getResource().getDocument();
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public IDirectoryModule getDirectoryModule() {
		return Modules.getDirectoryModule();
	}

	public IPortalModule getPortalModule() {
		return Modules.getPortalModule();
	}

	public boolean onAfterLoad() {
		return true;
	}

	public boolean onBeforeSave() {
		return true;
	}

	public boolean onAfterSave() {
		return true;
	}

	public boolean onBeforeClose() {
		return true;
	}

	public void onPropertyChanged(IProperty property) {
	}
}

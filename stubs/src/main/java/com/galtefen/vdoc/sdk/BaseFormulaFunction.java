/* Stand-in for the host platform, which is not available here: base of the formula functions. The host hands in the
 * formula context, then calls the function's execute method found by reflection. */
package com.galtefen.vdoc.sdk;

import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IProjectModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.workflow.classes.FormulaContext;

import java.io.Serializable;

public abstract class BaseFormulaFunction implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient FormulaContext context;

	public void setContext(FormulaContext context) {
		this.context = context;
	}

	public boolean isValidationContext() {
		return context != null && context.isValidation();
	}

	public Object getContextValue(String name) {
		return context == null ? null : context.getValue(name);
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

	public IProjectModule getProjectModule() {
		return Modules.getProjectModule();
	}
}

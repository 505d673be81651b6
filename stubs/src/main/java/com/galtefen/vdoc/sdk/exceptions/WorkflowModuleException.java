/* Stand-in for the host platform, which is not available here: the checked error of the workflow module. */
package com.galtefen.vdoc.sdk.exceptions;

public class WorkflowModuleException extends ModuleException {

	private static final long serialVersionUID = 1L;

	public WorkflowModuleException(String message) {
		super(message);
	}
}

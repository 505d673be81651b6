/* Stand-in for the host platform, which is not available here: the host's own class of the workflow module, with its members outside the SDK interface. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.io.InputStream;

public abstract class WorkflowModuleImpl extends ProcessModule {

	/** A new attachment of that name and content, not yet in any resource's field. */
	public abstract IAttachment createAttachment(IContext context, String name, InputStream content);
}

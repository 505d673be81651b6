/*
 * Builds absolute link targets for the read-only hyperlink field by putting the current request's
 * base URL in front of the resource URI.
 */
package com.jallera.kit.ui.fields;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.jallera.kit.ui.fields.base.BaseSingleSelectorHyperLinkField;

public class SingleSelectorHyperLinkField extends BaseSingleSelectorHyperLinkField {
	private static final long serialVersionUID = 5343467396246540304L;
	private static Logger LOG = Logger.getLogger(SingleSelectorHyperLinkField.class);

	@Override
	protected String getUrl(IResource resource) {
		String baseURL = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl();

		// The checks run in this order, so a resource implementing several of these types gets the
		// first matching URL form.
		if (resource instanceof IWorkflowInstance) {
			return baseURL + ((IWorkflowInstance) resource).getURI();
		}

		if (resource instanceof IStorageResource) {
			return baseURL + ((IStorageResource) resource).getURI();
		}

		if (resource instanceof IFile) {
			// Files are served under /portal, so a file URI /a/b becomes the base URL followed by
			// /portal/a/b.
			return baseURL + "/portal" + ((IFile) resource).getURI();
		}

		throw new SDKException("Not supported resource!", new String[0]);
	}
}

/*
 * Base for a read-only field that renders its value as a hyperlink opening in a new window, with
 * the URL left to the subclass through getUrl. render unwraps a PortalFile to its native object
 * and looks up a DocumentNode as an IFile through the library module. Any other IResource is
 * linked directly, with the file or resource name as the link text.
 */
package com.jallera.kit.ui.fields.base;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.document.fields.base.BaseField;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.impl.PortalFile;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.webdrive.om.DocumentNode;

import org.w3c.dom.Element;

public abstract class BaseSingleSelectorHyperLinkField extends BaseField {
	private static final long serialVersionUID = 5343467396246540304L;
	private static Logger LOG = Logger.getLogger(BaseSingleSelectorHyperLinkField.class);

	@Override
	public void init(Element templateNode) {
		this.setEditable(false);
		super.init(templateNode);
	}

	@Override
	public void updateControl() {
	}

    @Override
    public void updateValue() {
    }

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public IWritable render() throws RenderException {

		Object value = this.getValue();
		if (value == null) {
			return null;
		}

		// Unwrapped first so the DocumentNode branch below sees the node behind a portal file.
		if (value instanceof PortalFile) {
			value = ((PortalFile) value).getNativeObject();
		}

		if (value instanceof DocumentNode) {
			ILibraryModule libraryModule = Modules.getLibraryModule();

			try {
				IFile file = libraryModule.getFile(((DocumentNode) value).getId());
				CtlHyperLink ctlHyperLink = new CtlHyperLink(Navigator.getNavigator().generateId() + "Link", file.getName());
				ctlHyperLink.setTarget("_blank");
				String url = getUrl(file);
				ctlHyperLink.setUrl(url);
				return ctlHyperLink;
			} catch (LibraryModuleException e) {
				// Library errors go to the navigator and execution falls through to return null,
				// so no link is shown; the module is still released in finally.
				Navigator.getNavigator().processErrors(e);
			} finally {
				Modules.releaseModule(libraryModule);
			}
		} else if (value instanceof IResource) {
			IResource resource = (IResource) value;
			CtlHyperLink ctlHyperLink = new CtlHyperLink(Navigator.getNavigator().generateId() + "Link", resource.getName());
			ctlHyperLink.setTarget("_blank");
			String url = getUrl(resource);
			ctlHyperLink.setUrl(url);
			return ctlHyperLink;
		}

		// A value that is neither a node nor a resource renders nothing.
		return null;
	}

	protected abstract String getUrl(IResource resource);
}

/* Stand-in for the host platform, which is not available here: base of the extensions of a view
 * screen. The screen calls init, onPrepareView (the definition before it runs), onPrepareSQL (the
 * request it sends), onPrepareColumns, onPrepareItem for each row and onReady; each default goes
 * on unchanged. */
package com.galtefen.vdoc.sdk.view.extensions;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.views.query.Definition;

import java.util.List;

public abstract class BaseViewExtension {

	protected static final Logger LOGGER = Logger.getLogger(BaseViewExtension.class);

	private CtlAbstractView view;

	/** Handed by the host when the view screen opens. */
	public void setView(CtlAbstractView view) {
		this.view = view;
	}

	public CtlAbstractView getView() {
		return view;
	}

	/** The document the view is embedded in, if any. */
	public IWorkflowInstance getWorkflowInstance() {
		return view.getDocument() == null ? null : view.getDocument().getWorkflowInstance();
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

	/** The screen of the document the view is embedded in, or null. */
	public com.galtefen.vdoc.sdk.impl.ProcessResourceController getResourceController() {
		return view.getDocument() == null ? null : com.galtefen.vdoc.sdk.impl.ProcessResourceController.of(view.getDocument().getResource());
	}

	public void init() {
	}

	public boolean onPrepareView(Definition definition) {
		return true;
	}

	public String onPrepareSQL(String sqlQuery) {
		return sqlQuery;
	}

	@SuppressWarnings("rawtypes")
	public void onPrepareColumns(List viewModelColumns) {
	}

	public abstract void onPrepareItem(ViewItem viewItem);

	public boolean onReady() {
		return true;
	}

	/** The model of the screen: its columns. */
	public CtlAbstractView getModel() {
		return view;
	}
}

/* Stand-in for the host platform, which is not available here: a view of a catalog: its XML definition and the scope it runs on. */
package com.galtefen.vdp.view.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdp.catalog.domain.Catalog;

public class View extends BaseDomain implements IView {

	private final Catalog catalog;
	private final IScopeContainer scope;
	private final byte[] xmlDefinition;

	public View(String name, Catalog catalog, IScopeContainer scope, byte[] xmlDefinition) {
		super("view", name);
		this.catalog = catalog;
		this.scope = scope;
		this.xmlDefinition = xmlDefinition;
	}

	public IProject getProject() {
		return catalog.getProject();
	}

	public ICatalog getCatalog() {
		return catalog;
	}

	/** The host's own object behind the view: the view itself. */
	@Override
	public Object getNativeObject() {
		return this;
	}

	@Override
	public IScopeContainer getScope() {
		return scope;
	}

	@Override
	public byte[] getXmlDefinition() {
		return xmlDefinition.clone();
	}

	/** What the scope stands in: a workflow's process, else the scope itself (a process or a table). */
	public Object getScopeParent() {
		return scope instanceof com.galtefen.vdp.workflow.domain.Workflow ? ((com.galtefen.vdp.workflow.domain.Workflow) scope).getWorkflowContainer() : scope;
	}
}

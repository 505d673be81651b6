/* Stand-in for the host platform, which is not available here: base of the editors of connectors' settings. The host opens the settings as a document (a field per setting), hands in the element the connector is set on, calls onAfterLoad() when the screen opens and validate() when it is saved. */
package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.impl.ProcessResourceController;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseConnectorEditor implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The sheet of the editor: its sections of entries (one a setting). */
	public static class Sheet {
		private final Section section = new Section();

		public Section getCurrentSection() {
			return section;
		}

		private final Map<String, com.galtefen.vdp.ui.framework.widgets.CtlSection> pages = new LinkedHashMap<>();

		/** The page of that name, made when first asked; its sub-section settings holds the section's entries. */
		public com.galtefen.vdp.ui.framework.widgets.CtlSection getPage(String name) {
			return pages.computeIfAbsent(name, pageName -> {
				com.galtefen.vdp.ui.framework.widgets.CtlSection page = new com.galtefen.vdp.ui.framework.widgets.CtlSection(pageName);
				page.addSubSection(new com.galtefen.vdp.ui.framework.widgets.CtlSubSection("settings") {
					@Override
					@SuppressWarnings("unchecked")
					public <W extends com.galtefen.vdoc.sdk.interfaces.ui.IWidget> List<W> getEntries() {
						return (List<W>) (List<?>) section.getEntries();
					}

					@Override
					public com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry getEntryByName(String entryName) {
						return (com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry) section.getEntryByName(entryName);
					}
				});
				return page;
			});
		}
	}

	/** A section of the sheet: an entry per setting, made when first asked. */
	public static class Section {
		private final Map<String, Component> entries = new LinkedHashMap<>();

		public Component getEntryByName(String name) {
			return entries.computeIfAbsent(name, entryName -> new com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry(entryName, null));
		}

		public List<Component> getEntries() {
			return new ArrayList<>(entries.values());
		}
	}

	protected CoreDocument document;
	private ProcessResourceController controller;
	private Object parentContext;
	private final Sheet sheet = new Sheet();

	/** Hands in what the host hands: the screen of the settings and the element the connector is set on. */
	public void setUp(ProcessResourceController controller, Object parentContext) {
		this.controller = controller;
		this.document = controller.getResource().getDocument();
		this.parentContext = parentContext;
	}

	public boolean onAfterLoad() {
		return true;
	}

	public boolean validate() {
		return true;
	}

	public CoreDocument getDocument() {
		return document;
	}

	/** The settings, as a resource. */
	public IResource getResource() {
		return controller.getResource();
	}

	public ProcessResourceController getResourceController() {
		return controller;
	}

	public Sheet getSheet() {
		return sheet;
	}

	private com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition<?> connectionDefinition;

	/** The connection definition the connector uses, or null. */
	public com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition<?> getConnectionDefinition() {
		return connectionDefinition;
	}

	public void setConnectionDefinition(com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition<?> connectionDefinition) {
		this.connectionDefinition = connectionDefinition;
	}

	/** The element the connector is set on: a workflow, a task, an action, a form, a property or a definition. */
	public Object getParentContext() {
		return parentContext;
	}

	/** The workflow the connector is set in, or null. */
	public Workflow getWorkflow() {
		Object parent = parentContext;
		if (parent instanceof IAction) {
			parent = ((IAction) parent).getTask();
		}
		if (parent instanceof ITask) {
			return ((Task) parent).getWorkflow();
		}
		if (parent instanceof IProperty) {
			return null;
		}
		return parent instanceof Workflow ? (Workflow) parent : null;
	}

	public String getStaticString(String key) {
		return Modules.getWorkflowModule().getStaticString(key);
	}
}

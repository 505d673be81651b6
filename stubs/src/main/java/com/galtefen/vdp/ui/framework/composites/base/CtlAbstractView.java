/* Stand-in for the host platform, which is not available here: a screen that shows a view, filled
 * by its provider. For a view of a catalog (an XMLViewProvider) the screen evaluates the view
 * itself, through its extensions: init, then on each evaluation onPrepareView on a fresh
 * definition, onPrepareSQL on the request's SQL text, onPrepareColumns and onPrepareItem for each
 * row; onReady once the screen is open. A view embedded in a form runs with the form's resource as
 * its iResource parameter. The view of a table field (named like the field) takes its rows from the
 * field's table component, its provider; each row is known by its document. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.view.extensions.ViewItem;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.core.providers.views.XMLViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.request.BaseRequestGenerator;
import com.galtefen.vdp.view.transformer.ProcessViewTransformer;
import com.galtefen.vdp.views.query.Definition;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Store;

public class CtlAbstractView extends com.galtefen.vdp.ui.framework.foundation.Widget {

	private Object provider;
	private CoreDocument document;
	private final List<BaseViewExtension> extensions = new ArrayList<>();
	private final NamedContainer buttons = new NamedContainer("buttons");
	private CtlListView listView = new CtlListView();
	private Component noElementMessage;
	private final List<ViewModelColumn> columns = new ArrayList<>();
	private String sql;

	private com.galtefen.commons.filters.FilterGroup filterGroup;

	/** The filter the user set on the screen's columns, or null. */
	public com.galtefen.commons.filters.FilterGroup getFilterGroup() {
		return filterGroup;
	}

	public void setFilterGroup(com.galtefen.commons.filters.FilterGroup filterGroup) {
		this.filterGroup = filterGroup;
	}

	private int rowsPerPage = -1;

	/** The rows a page of the screen shows (-1: the user's setting). */
	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(int rowsPerPage, boolean refresh) {
		this.rowsPerPage = rowsPerPage;
	}

	public CtlAbstractView(Object provider) {
		this.provider = provider;
	}

	/** The table component of the field the view shows, or null. */
	private com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent table;

	public IViewProvider getProvider() {
		if (table != null) {
			return table;
		}
		if (provider instanceof XMLViewProvider) {
			((XMLViewProvider) provider).setScreen(this);
		}
		return (IViewProvider) provider;
	}

	/** The provider that fills the screen. */
	public void setProvider(Object provider) {
		this.provider = provider;
	}

	/** The list the rows show in (a paragraph view shows them in columns). */
	public void setListView(CtlListView listView) {
		this.listView = listView;
	}

	/** What the screen shows when it has no row. */
	public Component getNoElementMessage() {
		return noElementMessage;
	}

	public void setNoElementMessage(Component noElementMessage) {
		this.noElementMessage = noElementMessage;
	}

	/** The document the view is embedded in, or null. */
	public CoreDocument getDocument() {
		return document;
	}

	public void setDocument(CoreDocument document) {
		this.document = document;
	}

	public String getName() {
		return provider instanceof XMLViewProvider ? ((XMLViewProvider) provider).getViewObject().getName() : null;
	}

	public NamedContainer getButtonsContainer() {
		return buttons;
	}

	public CtlButton getButton(String name) {
		return (CtlButton) buttons.get(name);
	}

	public void removeButton(String name) {
		buttons.remove(buttons.get(name));
	}

	public CtlListView getListView() {
		return listView;
	}

	public List<ViewModelColumn> getColumns() {
		return columns;
	}

	/** The SQL text the last evaluation sent, after the extensions. */
	public String getSql() {
		return sql;
	}

	public String getStaticString(String key, Object... arguments) {
		return Store.get().string(key, Store.get().getLanguage(), arguments);
	}

	/** Adds an extension, as the host does from the view's definition. */
	public void addExtension(BaseViewExtension extension) {
		extension.setView(this);
		extensions.add(extension);
	}

	/** Opens the screen with the extensions its definition names: init, the rows, onReady. */
	public void open() {
		View view = ((XMLViewProvider) provider).getViewObject();
		for (String className : ViewHelper.unmarshallView(new ByteArrayInputStream(view.getXmlDefinition())).getExtensionClasses()) {
			if (extensions.stream().anyMatch(extension -> extension.getClass().getName().equals(className))) {
				continue;
			}
			try {
				addExtension((BaseViewExtension) Class.forName(className).getDeclaredConstructor().newInstance());
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot create the view extension " + className, e);
			}
		}
		if (document != null && document.getDefaultWidget(getName()) instanceof com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent) {
			table = (com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent) document.getDefaultWidget(getName());
			table.setView(this);
			if (table instanceof com.galtefen.vdp.ui.framework.widgets.components.sys.forms.ResourceTableInputComponent && table.isEditable()) {
				tableButtons();
			}
		}
		extensions.forEach(BaseViewExtension::init);
		refreshItems();
		extensions.forEach(BaseViewExtension::onReady);
	}

	/** The buttons of a table's view: create adds a row to the field, delete takes the selected rows off it. */
	private void tableButtons() {
		IResource resource = document.getResource();
		CtlButton create = new CtlButton("create", new com.galtefen.vdp.ui.framework.widgets.CtlText("create"));
		create.addActionListener(event -> ((com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance) resource)
				.addLinkedResource(Modules.getWorkflowModule().createLinkedResource(resource, getName())));
		CtlButton delete = new CtlButton("delete", new com.galtefen.vdp.ui.framework.widgets.CtlText("delete"));
		delete.addActionListener(event -> {
			List<Object> rows = new ArrayList<>(resource.getLinkedResources(getName()));
			listView.getSelectedItems().forEach(item -> rows.remove(item.getResource()));
			resource.setValue(getName(), rows);
		});
		buttons.add(create);
		buttons.add(delete);
	}

	/** Evaluates the view again (its definition read again, unless the provider was given one) and rebuilds its rows. */
	public void refreshItems() {
		View view = ((XMLViewProvider) provider).getViewObject();
		boolean given = ((XMLViewProvider) provider).isDefinitionGiven();
		Definition definition = given ? ((XMLViewProvider) provider).getViewDefinition() : ViewHelper.unmarshallView(new ByteArrayInputStream(view.getXmlDefinition()));
		provider = new XMLViewProvider(view, definition);
		if (given) {
			((XMLViewProvider) provider).setViewDefinition(definition);
		}
		extensions.forEach(extension -> extension.onPrepareView(definition));
		Map<String, Object> parameters = new HashMap<>();
		if (document != null) {
			parameters.put("iResource", document.getResource());
		}
		BaseRequestGenerator request = (BaseRequestGenerator) new ProcessViewTransformer(null, definition, (User) Modules.getDirectoryModule().getLoggedOnUser(),
				Store.get().getLanguage(), false, null, parameters).getRequestGenerator();
		sql = request.toSql();
		for (BaseViewExtension extension : extensions) {
			sql = extension.onPrepareSQL(sql);
		}
		List<IResource> rows = table != null ? table.getRows() : request.select(view.getScope());
		// The columns are prepared once, when the screen opens; a refresh takes the rows again.
		if (columns.isEmpty()) {
			for (String name : definition.getColumns()) {
				IProperty property = rows.isEmpty() ? null : rows.get(0).getDefinition().getProperty(name);
				columns.add(new ViewModelColumn(name, property == null ? name : property.getLabel(), property == null ? -1 : property.getType()));
			}
			extensions.forEach(extension -> extension.onPrepareColumns(columns));
		}
		List<Object> selected = new ArrayList<>();
		listView.getSelectedItems().forEach(item -> selected.add(item.getViewModelItem().getKey()));
		listView.getItems().clear();
		for (IResource row : rows) {
			Object key = table != null ? ((com.galtefen.vdoc.sdk.impl.ProcessResource) row).getDocument() : row.getProtocolURI();
			ViewModelItem item = new ViewModelItem(key);
			for (ViewModelColumn column : columns) {
				item.setValue(column.getName(), row.getValue(column.getName()));
			}
			extensions.forEach(extension -> extension.onPrepareItem(new ViewItem(row, item)));
			CtlListView.Item listItem = new CtlListView.Item(row, item);
			listItem.setParam(table != null ? key : null);
			listItem.setSelected(selected.contains(key));
			listView.getItems().add(listItem);
		}
	}

	/** The screen as the launcher prints it. */
	/** The HTML of the screen on a page: its listing (see list). */
	@Override
	public String getHtml() {
		return "<div class=\"view\">" + String.join("\n", list()) + "</div>";
	}

	public List<String> list() {
		List<String> lines = new ArrayList<>();
		lines.add("view " + getName() + ": " + sql);
		buttons.list(lines, "  ");
		List<String> names = new ArrayList<>();
		columns.forEach(column -> names.add(column.getName() + (column.getAlign() == null ? "" : " (" + column.getAlign() + ")")));
		lines.add("  columns: " + String.join(" | ", names));
		for (CtlListView.Item item : listView.getItems()) {
			List<String> cells = new ArrayList<>();
			for (ViewModelColumn column : columns) {
				Object value = item.getViewModelItem().getValue(column.getName());
				cells.add(value instanceof Component ? ((Component) value).describe() : Store.describe(value));
			}
			lines.add("  " + (item.isSelected() ? "[x] " : "[ ] ") + item.getResource().getName() + ": " + String.join(" | ", cells) + item.getViewModelItem().getMarks());
		}
		return lines;
	}

	public ViewModelColumn getColumnByName(String name) {
		return columns.stream().filter(column -> column.getName().equals(name)).findFirst().orElse(null);
	}
}

/* Stand-in for the host platform, which is not available here: base of the view providers: the screen it fills, its columns (the view element's column elements) and its rows (from the objects, the model items or the query result of the provider). */
package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.ICollectionModelViewProvider;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.IQueryResultViewProvider;
import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.Store;

public abstract class AbstractViewProvider implements IViewProvider {

	protected final INavigateContext context;
	protected CtlAbstractView view;
	protected boolean isSelectable;

	public AbstractViewProvider(INavigateContext context, CtlAbstractView view) {
		this.context = context;
		this.view = view;
		if (view != null && view.getProvider() == null) {
			view.setProvider(this);
		}
	}

	@Override
	public void init() {
	}

	/** The selector that opened the screen, with the field it fills (the navigation's CURRENT_FIELD). */
	public class ParentSelector {

		/** The component of the field, or null when the field has none on show. */
		public com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent getSelectorField() {
			Object field = context.getParameterObject("CURRENT_FIELD");
			Object widget = field instanceof com.galtefen.vdp.ui.framework.document.AbstractField ? ((com.galtefen.vdp.ui.framework.document.AbstractField) field).getDefaultWidget() : null;
			return widget instanceof com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent
					? (com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent) widget : null;
		}
	}

	private final ParentSelector parentSelector = new ParentSelector();

	public ParentSelector getParentSelector() {
		return parentSelector;
	}

	public CtlAbstractView getView() {
		return view;
	}

	public INavigateContext getNavigateContext() {
		return context;
	}

	/** The screen the view is on. */
	public Navigator getNavigator() {
		return Navigator.getNavigator();
	}

	/** The root of the screens. */
	public com.galtefen.vdp.ui.framework.foundation.RootNavigator getRootNavigator() {
		return Navigator.getNavigator().getRootNavigator();
	}

	/** The rows of those objects were deleted by the user (the delete image of the view): the host's part is only to drop them from the list. */
	protected void delete(List<?> items) {
		view.getListView().getItems().removeIf(item -> item.getViewModelItem().getKey() != null && items.contains(item.getViewModelItem().getKey()));
	}

	/** The user deletes the rows of those objects: the provider's delete, when the view offers the delete image on its rows. */
	public void deleteRows(List<?> items) {
		if (!(view instanceof XMLView) || com.galtefen.vdoc.sdk.utils.XMLUtils.selectChildNodes(((XMLView) view).getElement(), "image").stream()
				.noneMatch(image -> "delete".equals(image.getAttribute("name")))) {
			throw new IllegalStateException("The view offers no delete image on its rows");
		}
		delete(items);
	}

	/** Fills the rows again. */
	public void refresh() {
		getItems();
	}

	public CtlListView getListView() {
		return view.getListView();
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	@Override
	public void setSelectable(boolean selectable) {
		this.isSelectable = selectable;
	}

	public String getStaticString(String key, Object... arguments) {
		return Store.get().string(key, Store.get().getLanguage(), arguments);
	}

	/** The columns of the view element (name, label), kept on the screen. */
	@Override
	public List<ViewModelColumn> getColumns() {
		List<ViewModelColumn> columns = view.getColumns();
		if (columns.isEmpty() && view instanceof XMLView && ((XMLView) view).getElement() != null) {
			NodeList nodes = ((XMLView) view).getElement().getElementsByTagName("column");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element column = (Element) nodes.item(i);
				String label = column.getAttribute("label");
				columns.add(new ViewModelColumn(column.getAttribute("name"), label.isEmpty() ? column.getAttribute("name") : label, -1));
			}
		}
		return columns;
	}

	/** The navigation's parameters the screen was opened with. */
	public INavigateContext getContext() {
		return context;
	}

	/** Before the rows of a query result are fetched. */
	public void beforeFetch() {
	}

	/** After the rows of a query result are fetched. */
	public void afterFetch() {
	}

	/** The model of the screen: its columns. */
	public com.galtefen.vdp.ui.framework.composites.base.models.views.AbstractCollectionViewModel getModel() {
		return new com.galtefen.vdp.ui.framework.composites.base.models.views.QueryResultViewModel(view.getColumns());
	}

	/** The rows: one per object of a collection provider, the model items, or one per object of the query result; kept in the screen's list. */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<ViewModelItem> getItems() {
		List<ViewModelItem> items = new ArrayList<>();
		view.getListView().getColumns().clear();
		for (ViewModelColumn column : getColumns()) {
			view.getListView().getColumns().add(new CtlListView.Column(column.getName(), false));
		}
		if (this instanceof ICollectionModelViewProvider) {
			items.addAll(((ICollectionModelViewProvider) this).getModelItems());
		}
		else if (this instanceof ICollectionViewProvider) {
			for (Object object : ((ICollectionViewProvider) this).getObjects()) {
				items.add(((ICollectionViewProvider) this).fetchLine(object));
			}
		}
		else if (this instanceof IQueryResultViewProvider) {
			IQueryResultViewProvider provider = (IQueryResultViewProvider) this;
			provider.beforeFetch();
			com.galtefen.vdoc.core.domain.QueryResult result = provider.getQueryResult();
			// The screen hands its filter on to the result.
			result.setFilterGroup(view.getFilterGroup());
			for (Object object : result.getAll()) {
				items.add(provider.fetchLine(object));
			}
		}
		view.getListView().getItems().clear();
		for (ViewModelItem item : items) {
			if (item != null) {
				view.getListView().getItems().add(new CtlListView.Item(item.getKey() instanceof IResource ? (IResource) item.getKey() : null, item));
			}
		}
		// The host calls afterFetch once the rows are in the list.
		if (this instanceof IQueryResultViewProvider) {
			((IQueryResultViewProvider) this).afterFetch();
		}
		return items;
	}
}

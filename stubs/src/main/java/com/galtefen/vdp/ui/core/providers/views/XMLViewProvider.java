/* Stand-in for the host platform, which is not available here: fills a view screen from a view of a catalog. */
package com.galtefen.vdp.ui.core.providers.views;

import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.view.domain.View;

import java.util.ArrayList;
import java.util.List;
import com.galtefen.vdp.views.query.Definition;

public class XMLViewProvider implements IViewProvider {

	private View viewObject;
	private Definition viewDefinition;
	/** True when the definition was given (it then stands as given, not read again from the view). */
	private boolean definitionGiven;
	private CtlAbstractView screen;
	private boolean selectable = true;

	public XMLViewProvider(View viewObject, Definition viewDefinition) {
		this.viewObject = viewObject;
		this.viewDefinition = viewDefinition;
	}

	public View getViewObject() {
		return viewObject;
	}

	public Definition getViewDefinition() {
		return viewDefinition;
	}

	/** The screen the provider fills: it evaluates the view itself. */
	public void setScreen(CtlAbstractView screen) {
		this.screen = screen;
	}

	@Override
	public void init() {
	}

	@Override
	public List<ViewModelColumn> getColumns() {
		return screen == null ? new ArrayList<>() : screen.getColumns();
	}

	/** The screen evaluates the view again; its rows. */
	@Override
	public List<ViewModelItem> getItems() {
		List<ViewModelItem> items = new ArrayList<>();
		if (screen != null) {
			screen.refreshItems();
			for (CtlListView.Item item : screen.getListView().getItems()) {
				items.add(item.getViewModelItem());
			}
		}
		return items;
	}

	@Override
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/** A provider of no view yet: the view and its definition are given next. */
	public XMLViewProvider() {
	}

	public void setViewObject(View viewObject) {
		this.viewObject = viewObject;
	}

	/** The definition to evaluate, in place of the view's own (a view with filters added, say). */
	public void setViewDefinition(Definition viewDefinition) {
		this.viewDefinition = viewDefinition;
		this.definitionGiven = true;
	}

	public boolean isDefinitionGiven() {
		return definitionGiven;
	}
}

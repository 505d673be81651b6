/* Stand-in for the host platform, which is not available here: the input component of a table
 * field on a form (the rows of a table, or linked workflow instances). It provides the view that
 * shows the rows, named like the field: the view's screen takes its rows from it. Its flags: rows
 * selectable, opened in a form, shown with images, removable; the design's additionalParameters
 * are the parameters of the view's extensions. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.InputTableViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseInputTableComponent extends BaseInputComponent implements IViewProvider {

	private boolean selectable;
	private boolean allowEdit = true;
	private boolean allowImages = true;
	private boolean allowRemove = true;
	private CtlAbstractView view;

	protected BaseInputTableComponent(AbstractField field) {
		super(field);
	}

	/** The rows of the field, as its view shows them. */
	public abstract List<IResource> getRows();

	/** The screen of the view that shows the rows. */
	public void setView(CtlAbstractView view) {
		this.view = view;
	}

	public String getAdditionalParameters() {
		return getParameterString("additionalParameters");
	}

	public boolean isSelectable() {
		return selectable;
	}

	@Override
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	public void setAllowImages(boolean allowImages) {
		this.allowImages = allowImages;
	}

	public boolean isAllowRemove() {
		return allowRemove;
	}

	public void setAllowRemove(boolean allowRemove) {
		this.allowRemove = allowRemove;
	}

	@Override
	public void init() {
	}

	@Override
	public List<ViewModelColumn> getColumns() {
		return view.getColumns();
	}

	@Override
	public List<ViewModelItem> getItems() {
		List<ViewModelItem> items = new ArrayList<>();
		for (CtlListView.Item item : view.getListView().getItems()) {
			items.add(item.getViewModelItem());
		}
		return items;
	}

	@Override
	public InputTableViewModel getModel() {
		return new InputTableViewModel(getColumns(), getItems());
	}

	@Override
	public String describe() {
		return "table " + getName() + ": " + getRows().size() + " row(s)" + (selectable ? ", selectable" : "") + (allowEdit ? ", rows open in a form" : "") + (allowImages ? ", images" : "")
				+ (allowRemove ? ", removable" : "") + (isEditable() ? "" : " (read-only)");
	}
}

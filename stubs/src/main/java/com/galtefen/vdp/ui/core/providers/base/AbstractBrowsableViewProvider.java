/* Stand-in for the host platform, which is not available here: base of the view providers that browse a tree: the screen shows
 * the children of the key browsed (onBrowse), the row of a browsable object opens it; opened by a field's selector, it picks the
 * field's value (the field is the navigation's CURRENT_FIELD). */
package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.AbstractCollectionViewModel;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;

public abstract class AbstractBrowsableViewProvider extends AbstractViewProvider {

	private Object browsed;

	public AbstractBrowsableViewProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
	}

	public RootNavigator getRootNavigator() {
		return Navigator.getNavigator().getRootNavigator();
	}

	/** The model of the screen's columns. */
	public AbstractCollectionViewModel getModel() {
		return new AbstractCollectionViewModel(view.getColumns());
	}

	/** The key browsed last (null at the top). */
	public Object getBrowsed() {
		return browsed;
	}

	/** Shows the children of the key: the rows are fetched again. */
	protected void onBrowse(Object key) {
		browsed = key;
		getItems();
	}

	/** The parent of a key, where going up leads; null at the top. */
	protected Object getParentKey(Object key) {
		return null;
	}

	/** Opens the screen on the parent of the value the field holds, if any. */
	protected void browseDirectlyToSelected() {
		SelectorInputComponent field = getParentSelector().getSelectorField();
		Object value = field == null ? null : field.getValue();
		Object parent = value == null ? null : getParentKey(value);
		if (parent != null) {
			onBrowse(parent);
		}
	}

	/** The user opens the row of that key. */
	public void browse(Object key) {
		onBrowse(key);
	}

	/** The user goes up to the parent of the key browsed. */
	public void browseUp() {
		onBrowse(browsed == null ? null : getParentKey(browsed));
	}

	/** The user picks the row of that key: the field the selector fills (and its document's resource) takes it. */
	public void pick(Object key) {
		Object field = context.getParameterObject("CURRENT_FIELD");
		if (!(field instanceof AbstractField)) {
			throw new IllegalStateException("The screen was not opened by a field's selector");
		}
		AbstractField picked = (AbstractField) field;
		picked.setValue(key);
		if (picked.getDocument() != null && picked.getDocument().getResource() != null) {
			picked.getDocument().getResource().setValue(picked.getName(), key);
		}
	}

	/** Closes the screen. */
	public boolean close() {
		return true;
	}
}

/* Stand-in for the host platform, which is not available here: a content screen: one item shown as the label and value of each of its columns. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.composites.base.models.contents.ContentModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.foundation.Component;

import java.util.List;

import standin.Store;

public class CtlAbstractContent extends CtlAbstractNavigation {

	private final ContentModel model = new ContentModel();

	public ContentModel getModel() {
		return model;
	}

	/** The content as the launcher prints it: the item's key, then each column's label and value. */
	@Override
	public void list(List<String> lines, String indent) {
		lines.add(indent + "content " + (model.getItem() == null ? "(empty)" : Store.describe(model.getItem().getKey())));
		for (ViewModelColumn column : model.getColumns()) {
			Object value = model.getItem() == null ? null : model.getItem().getValue(column.getName());
			lines.add(indent + "  " + column.getLabel() + ": " + (value instanceof Component ? ((Component) value).describe() : Store.describe(value)));
		}
	}
}

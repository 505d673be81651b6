/* Stand-in for the host platform, which is not available here: the list of the attachments of an attachments field (the navigation's CURRENT_FIELD): name, size and thumbnail columns. */
package com.galtefen.vdp.ui.core.providers.views;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FileInputComponent;

import java.util.ArrayList;
import java.util.Collection;

public class FileViewProvider extends BaseViewProvider implements ICollectionViewProvider<IAttachment> {

	/** The component of the attachments field the list shows. */
	protected FileInputComponent fileInputComponent;

	public FileViewProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
		Object field = context.getParameterObject("CURRENT_FIELD");
		if (field instanceof CoreField) {
			fileInputComponent = new FileInputComponent((CoreField) field);
		}
	}

	/** The attachments of the field. */
	@Override
	public Collection<IAttachment> getObjects() {
		Collection<IAttachment> attachments = new ArrayList<>();
		Object value = fileInputComponent == null ? null : fileInputComponent.getField().getDocument().getResource().getValue(fileInputComponent.getPropertyName());
		if (value instanceof Collection) {
			for (Object attachment : (Collection<?>) value) {
				attachments.add((IAttachment) attachment);
			}
		}
		return attachments;
	}

	/** A row: the attachment's name and size; no thumbnail. */
	@Override
	public ViewModelItem fetchLine(IAttachment attachment) {
		ViewModelItem item = new ViewModelItem(attachment);
		item.setValue("name", attachment.getName());
		item.setValue("size", attachment.getContent() == null ? null : attachment.getContent().length);
		item.setValue("thumbnail", null);
		return item;
	}
}

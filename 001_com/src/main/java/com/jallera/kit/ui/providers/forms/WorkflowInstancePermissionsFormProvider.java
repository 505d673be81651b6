/*
 * Shows a workflow instance permissions form as read-only. Once the form is ready, it hides the
 * two bottom save buttons. It also makes the view in the "permissions" subsection build its
 * columns and items.
 */
package com.jallera.kit.ui.providers.forms;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseFormProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;

public class WorkflowInstancePermissionsFormProvider extends BaseFormProvider {

	private static final Logger LOG = Logger.getLogger(WorkflowInstancePermissionsFormProvider.class);

	public WorkflowInstancePermissionsFormProvider(INavigateContext context, AbstractDocument document, CtlAbstractForm abstractForm) {
		super(context, document, abstractForm);
	}

	public void readyState() {
		// The parent's ready-state work runs first, so the bottom buttons exist before they are
		// looked up.
		super.readyState();

		CtlButton saveAndCloseButton = getResourceController().getBottomButton("saveandclose");
		if (saveAndCloseButton != null) {
			saveAndCloseButton.setHidden(true); // hide the save and close button
		}

		CtlButton saveButton = getResourceController().getBottomButton("save");
		if (saveButton != null) {
			saveButton.setHidden(true); // hide the save button
		}

		// Expects a "permissions" subsection whose content is a CtlAbstractView. A missing
		// subsection or other content type throws at runtime.
		CtlAbstractView view = (CtlAbstractView)this.abstractForm.getSubSectionByName("permissions").getContent();
		IViewProvider provider = view.getProvider();
		// The return values are discarded; these calls only make the provider compute its columns
		// and rows.
		provider.getColumns();
		provider.getItems();
	}

}

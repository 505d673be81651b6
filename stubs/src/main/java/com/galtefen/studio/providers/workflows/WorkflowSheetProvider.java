/* Stand-in for the host platform, which is not available here: the workflow sheet of the studio: its properties page shows the workflow's name, label and reference chrono. */
package com.galtefen.studio.providers.workflows;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.base.AbstractSheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.workflow.domain.Workflow;

public class WorkflowSheetProvider extends AbstractSheetProvider {

	/** The workflow the sheet opens on. */
	protected Workflow workflow;

	public WorkflowSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
		workflow = object(Workflow.class);
		CtlSection page = abstractSheet.getPage("tab_properties", "properties");
		page.addEntry("fldName", new CtlLocalizedText("LG_NAME"), new CtlText(workflow.getName()));
		page.addEntry("fldLabel", new CtlLocalizedText("LG_LABEL"), new CtlText(workflow.getLabel()));
		page.addEntry("fldChrono", new CtlLocalizedText("LG_CHRONO"), null);
		page.addEntry("fldNextChrono", new CtlLocalizedText("LG_NEXT_CHRONO"), null);
		page.addEntry("fldNewChrono", new CtlLocalizedText("LG_NEW_CHRONO"), null);
	}
}

/* Stand-in for the host platform, which is not available here: the process (workflow container) sheet of the studio: its properties page holds a properties sub-section with the container's name and label. */
package com.galtefen.studio.providers;

import com.galtefen.studio.providers.catalogs.sheets.BaseCatalogProvider;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.base.AbstractSheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

public class WorkflowContainerSheetProvider extends AbstractSheetProvider {

	/** The container the sheet opens on. */
	protected WorkflowContainer workflowContainer;

	public WorkflowContainerSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
		workflowContainer = object(WorkflowContainer.class);
		CtlSubSection properties = new CtlSubSection("properties");
		properties.setLabel("LG_PROPERTIES");
		for (String[] line : new String[][] { { "fldName", "LG_NAME", workflowContainer.getName() }, { "fldLabel", "LG_LABEL", workflowContainer.getLabel() } }) {
			CtlSection.Entry entry = new CtlSection.Entry(line[0], new CtlLocalizedText(line[1]));
			entry.getWidgets().add(new CtlText(line[2]));
			properties.getEntries().add(entry);
		}
		abstractSheet.getPage("tab_properties", "properties").addSubSection(properties);
	}
}

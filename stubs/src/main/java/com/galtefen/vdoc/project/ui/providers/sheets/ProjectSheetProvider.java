/* Stand-in for the host platform, which is not available here: the project sheet of the studio: its properties page shows the project's name and label. */
package com.galtefen.vdoc.project.ui.providers.sheets;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.base.AbstractSheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

public class ProjectSheetProvider extends AbstractSheetProvider {

	/** The project the sheet opens on. */
	protected Project project;

	public ProjectSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
		project = object(Project.class);
		CtlSection page = abstractSheet.getPage("tab_properties", "properties");
		page.addEntry("fldName", new CtlLocalizedText("LG_NAME"), new CtlText(project.getName()));
		page.addEntry("fldLabel", new CtlLocalizedText("LG_LABEL"), new CtlText(project.getLabel()));
	}
}

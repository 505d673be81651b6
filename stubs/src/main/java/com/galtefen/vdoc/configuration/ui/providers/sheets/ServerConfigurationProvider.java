/* Stand-in for the host platform, which is not available here: the server configuration sheet of the administration: its general page shows the portal's version and folders; other pages come from the sheet's definition. */
package com.galtefen.vdoc.configuration.ui.providers.sheets;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.base.AbstractSheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

public class ServerConfigurationProvider extends AbstractSheetProvider {

	/** True once the general page was filled. */
	protected boolean isGlobalSectionLoaded;

	public ServerConfigurationProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet sheet) {
		super(context, document, sheet);
		CtlSection page = sheet.getPage("tab_general", "general");
		page.addEntry("fldVersion", new CtlLocalizedText("LG_VERSION"), new CtlText(Modules.getPortalModule().getConfiguration().getStringProperty("productVersion")));
		page.addEntry("fldCustomFolder", new CtlLocalizedText("LG_CUSTOM_FOLDER"), new CtlText(String.valueOf(Modules.getPortalModule().getConfiguration().getCustomFolder())));
	}

	@Override
	public void activate(ISection section) {
		if ("general".equals(section.getName())) {
			isGlobalSectionLoaded = true;
		}
	}
}

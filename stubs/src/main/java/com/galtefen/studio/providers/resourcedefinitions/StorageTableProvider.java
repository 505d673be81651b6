/* Stand-in for the host platform, which is not available here: the storage table sheet of the studio: its properties page shows the table's system name and label. */
package com.galtefen.studio.providers.resourcedefinitions;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.ui.core.providers.base.AbstractSheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

public class StorageTableProvider extends AbstractSheetProvider {

	/** The table the sheet opens on. */
	protected StorageResourceDefinition resourceDefinition;

	public StorageTableProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
		resourceDefinition = object(StorageResourceDefinition.class);
		CtlSection page = abstractSheet.getPage("tab_properties", "properties");
		page.addEntry("fldSystemName", new CtlLocalizedText("LG_SYSTEM_NAME"), new CtlText(resourceDefinition.getName()));
		page.addEntry("fldLabel", new CtlLocalizedText("LG_LABEL"), new CtlText(resourceDefinition.getLabel()));
	}
}

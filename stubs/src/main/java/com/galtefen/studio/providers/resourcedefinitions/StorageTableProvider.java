/* Stand-in for the host platform, which is not available here: the storage table sheet of the studio: its properties page holds a properties sub-section with the table's system name and label. */
package com.galtefen.studio.providers.resourcedefinitions;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.ui.core.providers.base.AbstractSheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

public class StorageTableProvider extends AbstractSheetProvider {

	/** The table the sheet opens on. */
	protected StorageResourceDefinition resourceDefinition;

	public StorageTableProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
		resourceDefinition = object(StorageResourceDefinition.class);
		CtlSubSection properties = new CtlSubSection("properties");
		properties.setLabel("LG_PROPERTIES");
		properties.addEntry("fldSystemName", new CtlLocalizedText("LG_SYSTEM_NAME"), new CtlText(resourceDefinition.getName()));
		properties.addEntry("fldLabel", new CtlLocalizedText("LG_LABEL"), new CtlText(resourceDefinition.getLabel()));
		abstractSheet.getPage("tab_properties", "properties").addSubSection(properties);
	}
}

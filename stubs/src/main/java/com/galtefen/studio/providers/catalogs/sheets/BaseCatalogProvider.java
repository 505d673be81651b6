/* Stand-in for the host platform, which is not available here: the process catalog sheet of the studio: its properties page holds a properties sub-section with the catalog's system name and label. */
package com.galtefen.studio.providers.catalogs.sheets;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.ui.core.providers.base.AbstractSheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

public class BaseCatalogProvider extends AbstractSheetProvider {

	/** The catalog the sheet opens on. */
	protected Catalog catalog;

	public BaseCatalogProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
		catalog = object(Catalog.class);
		CtlSubSection properties = new CtlSubSection("properties");
		properties.setLabel("LG_PROPERTIES");
		properties.getEntries().add(entry("fldCatalogSystName", "LG_SYSTEM_NAME", catalog.getName()));
		properties.getEntries().add(entry("fldCatalogLabel", "LG_LABEL", catalog.getLabel()));
		abstractSheet.getPage("tab_properties", "properties").addSubSection(properties);
	}

	static CtlSection.Entry entry(String name, String labelKey, String value) {
		CtlSection.Entry entry = new CtlSection.Entry(name, new CtlLocalizedText(labelKey));
		entry.getWidgets().add(new CtlText(value));
		return entry;
	}
}

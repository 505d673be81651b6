/* Stand-in for the host platform, which is not available here: the storage catalog sheet of the studio: its properties page shows the catalog's system name and label. */
package com.galtefen.studio.providers.catalogs.sheets;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.ui.core.providers.base.AbstractSheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;

public class StorageCatalogProvider extends AbstractSheetProvider {

	/** The catalog the sheet opens on. */
	protected Catalog catalog;

	public StorageCatalogProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
		catalog = object(Catalog.class);
		CtlSection page = abstractSheet.getPage("tab_properties", "properties");
		page.getEntries().add(BaseCatalogProvider.entry("fldCatalogSystName", "LG_SYSTEM_NAME", catalog.getName()));
		page.getEntries().add(BaseCatalogProvider.entry("fldCatalogLabel", "LG_LABEL", catalog.getLabel()));
	}
}

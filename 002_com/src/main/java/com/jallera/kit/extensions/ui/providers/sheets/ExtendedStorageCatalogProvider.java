package com.jallera.kit.extensions.ui.providers.sheets;

import com.galtefen.studio.providers.catalogs.sheets.StorageCatalogProvider;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.components.sys.texts.TextComponent;
import com.galtefen.vdp.utils.VDocUIHelper;

/**
 * {@link ExtendedStorageCatalogProvider} allows to add the ID field into the properties section
 */
public class ExtendedStorageCatalogProvider extends StorageCatalogProvider {
	
	/**
	 * Extended constructor
	 * @param context navigation context
	 * @param document base document of the sheet
	 * @param abstractSheet The {@link CtlAbstractSheet} of the catalog.
	 */
	public ExtendedStorageCatalogProvider(INavigateContext context, AbstractDocument document,	CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
	}
	
	/**
	 * Redefined readyState() method
	 */
	@Override
	public void readyState() {
		
		/* Calls the parent classe readyState() method */
		super.readyState();
		
		// Unlike the base catalog sheet, the name entry here sits directly on the "properties"
		// page, with no sub-section.
		ISection section = getSheet().getPage("properties");
		if (section == null) {
			return;
		}
		
		/* Retrieves the entry where the ID field have to been used */
		CtlSection.Entry nameEntry = section.getEntryByName("fldCatalogSystName");
		if (nameEntry == null) {
			return;
		}
		
		/* Creates the new field */
		AbstractField field = VDocUIHelper.createFieldAfter("fldId", new CtlLocalizedText("LG_ID"), TextComponent.class.getName(), null, getDocument(),	section,	nameEntry);
		// The cast relies on the field having been created with the TextComponent class. It shows
		// the catalog's protocol URI.
		if ((field != null) && (field.getDefaultWidget() != null)) {
			((TextComponent) field.getDefaultWidget()).setContent(catalog.getProtocolURI(true));
		}
	}
}

package com.jallera.kit.extensions.ui.providers.sheets;

import com.galtefen.vdoc.project.ui.providers.sheets.ProjectSheetProvider;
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
 * Allows to add the ID field into the properties section
 */
public class ExtendedProjectSheetProvider extends ProjectSheetProvider {
	
	/**
	 * Extended constructor
	 * @param context navigation context
	 * @param document base document of the sheet
	 * @param abstractSheet associated sheet
	 */
	public ExtendedProjectSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
	}
	
	/**
	 * Redefined readyState() method
	 */
	@Override
	public void readyState() {
		// The parent must build the sheet first so that the "properties" page and the fldName
		// entry exist.
		super.readyState();
		
		// Any missing page or entry returns early, leaving the parent's sheet unchanged.
		ISection section = getSheet().getPage("properties");
		if (section == null) {
			return;
		}
		
		/* Retrieves the entry where the ID field have to been used */
		CtlSection.Entry nameEntry = section.getEntryByName("fldName");
		if (nameEntry == null) {
			return;
		}
		
		/* Creates the new field */
		AbstractField field = VDocUIHelper.createFieldAfter("fldId", new CtlLocalizedText("LG_ID"), TextComponent.class.getName(), null, getDocument(),	section, nameEntry);
		// The cast relies on the field having been created with the TextComponent class. It shows
		// the project's protocol URI.
		if ((field != null) && (field.getDefaultWidget() != null)) {
			((TextComponent) field.getDefaultWidget()).setContent(project.getProtocolURI(true));
		}
	}
}

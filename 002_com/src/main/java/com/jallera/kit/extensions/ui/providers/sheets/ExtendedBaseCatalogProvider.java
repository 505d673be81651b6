package com.jallera.kit.extensions.ui.providers.sheets;

import com.galtefen.studio.providers.catalogs.sheets.BaseCatalogProvider;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlNavigationButton;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;
import com.galtefen.vdp.ui.framework.widgets.components.sys.texts.TextComponent;
import com.galtefen.vdp.utils.VDocUIHelper;

/**
 * {@link ExtendedBaseCatalogProvider} adds the ID field into the properties section
 * and redefines the administrative tasks buttons.
 */
public class ExtendedBaseCatalogProvider extends BaseCatalogProvider {
	
	/**
	 * Extended constructor
	 * @param context navigation context
	 * @param document base document of the sheet
	 * @param abstractSheet The {@link CtlAbstractSheet} of the catalog.
	 */
	public ExtendedBaseCatalogProvider(INavigateContext context, AbstractDocument document,	CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
	}
	
	/**
	 * Redefined readyState() method
	 */
	@Override
	public void readyState() {
		
		/* Calls the parent classe readyState() method */
		super.readyState();
		
		// Each missing page, sub-section or entry returns early, leaving the sheet as the parent
		// built it.
		ISection section = getSheet().getPage("properties");
		if (section == null) {
			return;
		}
		
		// On this sheet the name entry sits in a "properties" sub-section inside the "properties"
		// page.
		CtlSubSection subSection = section.getSubSectionByName("properties");
		if (subSection == null) {
			return;
		}
		
		/* Retrieves the entry where the ID field have to been used */
		CtlSection.Entry nameEntry = subSection.getEntryByName("fldCatalogSystName");
		if (nameEntry == null) {
			return;
		}
		
		/* Creates the new field */
		AbstractField field = VDocUIHelper.createFieldAfter("fldId", new CtlLocalizedText("LG_ID"), TextComponent.class.getName(), null, getDocument(),	subSection,	nameEntry);
		// The default widget is cast to TextComponent because the field was created with that
		// component class. It shows the catalog's protocol URI.
		if ((field != null) && (field.getDefaultWidget() != null)) {
			((TextComponent) field.getDefaultWidget()).setContent(catalog.getProtocolURI(true));
		}
	}
	
	/**
	 * Redefined activate() method
	 * @param section The {@link ISection} object
	 */
	@Override
	public void activate(ISection section) {
		
		// Only "administrative_tasks" is rebuilt here, and the parent never activates it. Every
		// other section goes to the parent unchanged.
		if (section.getName().equals("administrative_tasks")) {
			activateAdministrativeTasksSection(section);
		}
		else {
			super.activate(section);
		}
	}
	
	/**
	 * Redefines the "administrative_tasks" section
	 * @param section The {@link ISection} to activate
	 */
	private void activateAdministrativeTasksSection(ISection section) {
		
		/* Update the "Advanced delegation execute" button */
		CtlNavigationButton advancedDelegationButton = new CtlNavigationButton("", new CtlLocalizedText("LG_ADVANCED_DELEGATION_EXECUTE"));
		// Clicks go through the sheet's navigation listener. The class and method names pick the
		// target action, documents/delegation here, which opens in the lightbox part.
		advancedDelegationButton.addActionListener(abstractSheet.getNavigationActionListener());
		advancedDelegationButton.setStyle(3);
		advancedDelegationButton.setClassName("documents");
		advancedDelegationButton.setMethodName("delegation");
		advancedDelegationButton.setObjectName(context.getObjectName());
		advancedDelegationButton.getContext().setPartName("lightbox");
		
		CtlSection.Entry entry = section.getEntryByName("fldAdvancedDelegation");
		if (entry != null) {
			// Clearing first leaves the new button as the entry's only widget.
			entry.getWidgets().clear();
			entry.getWidgets().add(advancedDelegationButton);
			// The button is hidden whenever the document is read-only.
			entry.setHidden(document.isReadOnlyMode());
		}
		
		/* Update the "Replace user delegation execute" button */
		CtlNavigationButton replaceUserDelegationButton = new CtlNavigationButton("", new CtlLocalizedText("LG_USERS_REPLACEMENT_EXECUTE"));
		replaceUserDelegationButton.addActionListener(abstractSheet.getNavigationActionListener());
		replaceUserDelegationButton.setStyle(3);
		replaceUserDelegationButton.setClassName("users");
		replaceUserDelegationButton.setMethodName("replacement");
		replaceUserDelegationButton.setObjectName(context.getObjectName());
		replaceUserDelegationButton.getContext().setPartName("lightbox");
		
		// Same rebuild for the users/replacement action, and also skipped when the entry is
		// absent.
		entry = section.getEntryByName("fldUsersReplacement");
		if (entry != null) {
			entry.getWidgets().clear();
			entry.getWidgets().add(replaceUserDelegationButton);
			entry.setHidden(document.isReadOnlyMode());
		}
	}
}

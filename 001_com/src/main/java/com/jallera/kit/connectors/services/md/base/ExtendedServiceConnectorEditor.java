package com.jallera.kit.connectors.services.md.base;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnectorEditor;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;

import java.util.Collection;

/**
 * Base editor that shows or hides the entries of the settings subsection on the parameters page.
 * Visibility follows the library and the parent-element choice.
 */
public class ExtendedServiceConnectorEditor extends BaseServiceConnectorEditor {
	
	/** Class static variables */
	//Page de parametrage
	public static final String SYS_PAGE_PARAMETERS = "inputManagement";
	//Section de parametrage
	public static final String SECTION_SETTINGS = "settings";

	// Document field ids
	/** Document Library Selector */
	public static final String FIELD_LIBRARY_SELECTOR = "fldLibrarySelector";
	/** Document Library */
	public static final String FIELD_LIBRARY = "fldLibrarySelector";
	/** Parent Folder Selector */
	public static final String FIELD_PARENT_ELEMENT_SELECTOR = "fldParentElementSelector";
    /** Parent Folder Choices */ public static final String FIELD_PARENT_ELEMENT_CHOICES = "fldParentElementChoices";
	/** Parent Folder Value */ public static final String FIELD_PARENT_ELEMENT_VALUE = "fldParentElementValue";
	/** Parent Folder Field */ public static final String FIELD_PARENT_ELEMENT_FIELD = "fldParentElementField";
	/** attachment */
    public static final String FIELD_ATTACHMENTS = "fldAttachment";

	// Field folder choices
    /** OPTION FROM FIELD */ public static final String OPTION_FROM_FIELD = "fromField";
    /** OPTION FROM VALUE */ public static final String OPTION_FROM_VALUE = "fromValue";
    /** OPTION FROM LOCATION */ public static final String OPTION_FROM_LOCATION = "fromLocation";
    /** OPTION FROM ROOT ELEMENT */ public static final String OPTION_FROM_ROOTELEMENT = "fromRootElement";


	/**
	 * On root Document library change
	 * @param librarieRootFolderCtlObj
	 * @param isFirst
	 */
	protected void onLibraryChange(Object librarieRootFolderCtlObj, boolean isFirst) {
		
		// Without the parameters page nothing is toggled, and the selector is not cleared either,
		// since this return also skips the final check.
		ISection section = getSheet().getPage(SYS_PAGE_PARAMETERS);
		if (section == null) {
			return;
		}
		CtlSubSection settingsSection = section.getSubSectionByName(SECTION_SETTINGS);
		// With no library, every entry is hidden except the library and, when present, the
		// attachments. The parent selector is cleared whatever isFirst says.
		if (librarieRootFolderCtlObj == null) {
			Collection<IWidget> entries = settingsSection.getEntries();
			for (IWidget widget : entries) {
				widget.setHidden(true);
			}
			settingsSection.getEntryByName(FIELD_LIBRARY).setHidden(false);
			if (settingsSection.getEntryByName(FIELD_ATTACHMENTS) != null) {
				settingsSection.getEntryByName(FIELD_ATTACHMENTS).setHidden(false);
			}
			setNull(FIELD_PARENT_ELEMENT_SELECTOR);
			
		} else {
			//fldParentElement
			settingsSection.getEntryByName(FIELD_PARENT_ELEMENT_CHOICES).setHidden(false);
			
			SelectorField parentElementNameSelector = (SelectorField) getResourceController().getDefaultWidget(FIELD_PARENT_ELEMENT_SELECTOR);
			if (parentElementNameSelector != null) {
				parentElementNameSelector.getParameters().put("connection-name", this.getConnectionDefinition().getName());
				// The chosen library value becomes the scope of the parent element selector.
				parentElementNameSelector.getParameters().put("scope", librarieRootFolderCtlObj);
			}

			AbstractField	parentFolderChoices =	getDocument().getAbstractFieldByName(FIELD_PARENT_ELEMENT_CHOICES);

			// Re-applies the visibility of the three parent-element entries for the current
			// choice.
			onParentElementChoices((String) parentFolderChoices.getValue());

            
		}
        // On a user change the previous parent element is cleared, as it was picked under the old
        // scope. On first load the stored value is kept.
        if (!isFirst) {
            setNull(FIELD_PARENT_ELEMENT_SELECTOR);
        }
	}

	/**
	 * Assumes the parameters page and its settings subsection both exist.
	 */
	protected CtlSection.Entry getEntryByName(String fieldParentfolderSelector) {
	    return getSheet().getPage(SYS_PAGE_PARAMETERS).getSubSectionByName(SECTION_SETTINGS).getEntryByName(fieldParentfolderSelector);
	}

	/**
	 * A field missing from the document is ignored.
	 */
	protected void setNull(String fieldName) {
		AbstractField field = getDocument().getAbstractFieldByName(fieldName);
		if (field != null) {
			field.setValue(null);
		}
	}





	/**
	 * Labels of the three entries are always hidden. The location, value and field options each
	 * show exactly one entry, and root element shows none. An unlisted option leaves visibility as
	 * it was, and so does a null option (no choice made yet).
	 */
	protected void onParentElementChoices (String option) {
		// Masquage des libellés
		getEntryByName(FIELD_PARENT_ELEMENT_SELECTOR).setDisplayLabel(false);
		getEntryByName(FIELD_PARENT_ELEMENT_VALUE).setDisplayLabel(false);
		getEntryByName(FIELD_PARENT_ELEMENT_FIELD).setDisplayLabel(false);

		// Gestion de l'affichage
		if (option == null) {
			return;
		}
		switch (option) {
			case OPTION_FROM_LOCATION :
				getEntryByName(FIELD_PARENT_ELEMENT_SELECTOR).setHidden(false);
				getEntryByName(FIELD_PARENT_ELEMENT_VALUE).setHidden(true);
				getEntryByName(FIELD_PARENT_ELEMENT_FIELD).setHidden(true);
				break;
			case  OPTION_FROM_VALUE :
				getEntryByName(FIELD_PARENT_ELEMENT_SELECTOR).setHidden(true);
				getEntryByName(FIELD_PARENT_ELEMENT_VALUE).setHidden(false);
				getEntryByName(FIELD_PARENT_ELEMENT_FIELD).setHidden(true);
				break;
			case  OPTION_FROM_FIELD :
				getEntryByName(FIELD_PARENT_ELEMENT_SELECTOR).setHidden(true);
				getEntryByName(FIELD_PARENT_ELEMENT_VALUE).setHidden(true);
				getEntryByName(FIELD_PARENT_ELEMENT_FIELD).setHidden(false);
				break;
			case  OPTION_FROM_ROOTELEMENT :
				getEntryByName(FIELD_PARENT_ELEMENT_SELECTOR).setHidden(true);
				getEntryByName(FIELD_PARENT_ELEMENT_VALUE).setHidden(true);
				getEntryByName(FIELD_PARENT_ELEMENT_FIELD).setHidden(true);
				break;
		}
	}


}

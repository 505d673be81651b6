package com.jallera.kit.connectors.services.md;

import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.jallera.kit.connectors.services.md.base.ExtendedServiceConnectorEditor;

/**
 * Editor for the get-elements service. It sets the selectors' scope and connection, and keeps the
 * shown settings in step with the parent-element choice and the library.
 */
public class GetElementsServiceEditor extends ExtendedServiceConnectorEditor {
    @Override
    public boolean onAfterLoad() {

        // Forcer le context du selector de pièces jointes et de nom d'iframe
        SelectorField elementNameField = (SelectorField) getResourceController().getDefaultWidget(FIELD_ATTACHMENTS);
        if (elementNameField != null) {
            elementNameField.getParameters().put("scope", getParentContextUri());
        }

        // Gestion de la visibilité suivant le fldParentElementChoices
        AbstractField parentElementChoices = getDocument().getAbstractFieldByName(FIELD_PARENT_ELEMENT_CHOICES);

        // Without the choices field the method stops here. No selector gets its scope, no listener
        // is added and super.onAfterLoad is not called.
        if (parentElementChoices == null) {
            return false;
        }
        // Lancer une premiere fois pour les revues
        if (parentElementChoices.getValue() != null) {
            onParentElementChoices((String) parentElementChoices.getValue());
        }
        // rajout du listener sur fldParentElementChoices
        parentElementChoices.addChangeListener(new ChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void onChange(ChangeEvent e) {
                // The new value is read from the field that fired the event, the same way the
                // first call above reads it.
                String options = (String) ((AbstractField) e.getSource()).getValue();
                onParentElementChoices(options);
            }
        });
        // Forcer le scope du selector de fldParentElementField sur l'activité e et de nom d'iframe
        SelectorField parentElementField = (SelectorField) getResourceController().getDefaultWidget(FIELD_PARENT_ELEMENT_FIELD);
        // The parent element field selector gets the same scope as the attachments selector.
        parentElementField.getParameters().put("scope", getParentContextUri());

        // Ajouter le nom du connecteur qui va contenir la struture des dossiers cmis
        SelectorField librarySelector = (SelectorField) getResourceController().getDefaultWidget(FIELD_LIBRARY);
        // The library selector lists what this service's own connection exposes.
        librarySelector.getParameters().put("connection-name", getConnectionDefinition().getName());
        librarySelector.getParameters().put("selectable-level", 0);
        // Gestion de la visibilité de fldParentElementSelector if fldLibrarySelector is null
        AbstractField librarySelectorField = getDocument().getAbstractFieldByName(FIELD_LIBRARY_SELECTOR);
        // Lancer une premiere fois pour les revues
        onLibraryChange(librarySelectorField.getValue(), true);

        // rajout du listener sur l'update des library selector
        librarySelectorField.addChangeListener(new ChangeListener() {
            private static final long serialVersionUID = 6547424105593802654L;

            @Override
            public void onChange(final ChangeEvent e) {
                // Passing false makes a user change clear the parent element selector. The first
                // call passes true, so a stored value survives the load.
                onLibraryChange(((AbstractField) e.getSource()).getValue(), false);
            }
        });

        // The parent defaults run last, after the scopes and listeners are set.
        return super.onAfterLoad();
    }
}

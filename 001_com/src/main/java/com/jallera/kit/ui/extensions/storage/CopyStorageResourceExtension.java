/*
 * Puts a button at the front of the document's button container that saves the current resource
 * and then forwards to the "document"/"copy" navigation. onAfterLoad reads three settings from the
 * catalog configuration, under a key made of ResourceCopyService's prefix and the definition name:
 * button label, fields to copy and subform. It keeps the subform and the field list in instance
 * fields, which the button's click listener later sends as navigation parameters together with the
 * resource URI. In site context the button goes into container 2, otherwise into container 1.
 */
package com.jallera.kit.ui.extensions.storage;

import com.galtefen.vdoc.sdk.document.extensions.BaseStorageResourceExtension;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.jallera.kit.services.ResourceCopyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Add a New document button on document Ribbon. This enable user to create a new document of the current Resource type. Action behind is a navigation to the
 * document copy method.
 */
public class CopyStorageResourceExtension extends BaseStorageResourceExtension {

    private static final Logger LOG = Logger.getLogger(CopyStorageResourceExtension.class);
    /**
     * Taken from the ".subform" setting; null or empty when the setting is absent, and sent as is
     * on click.
     */
    private String subform;
    /**
     * Stays null when the ".fields-to-copy" setting is empty.
     */
    private List<String> fieldsToCopy;

    @Override
    public boolean onAfterLoad() {

        IConfiguration configuration = getStorageResource().getCatalog().getConfiguration();
        // For a definition named Invoice the settings read are the prefix followed by
        // "Invoice.button-label", "Invoice.fields-to-copy" and "Invoice.subform".
        String settingKey = ResourceCopyService.RESOURCECOPY_BEHAVIOR_PREFIX + getStorageResource().getDefinition().getName();
        String buttonLabel = configuration.getStringUserProperty(settingKey + ".button-label");

        String fieldsToCopySettings = configuration.getStringUserProperty(settingKey + ".fields-to-copy");
        if (StringUtils.isNotEmpty(fieldsToCopySettings)) {
            // Entries are separated by semicolons, so "Amount;Customer" gives [Amount, Customer].
            this.fieldsToCopy = Arrays.asList(fieldsToCopySettings.split(";"));
            // Any "*" entry replaces the whole list, so "Amount;*" gives just [sys_Title].
            if(this.fieldsToCopy.contains("*")){
                this.fieldsToCopy = getAllFieldsName();
            }
        }

        subform = configuration.getStringUserProperty(settingKey + ".subform");

        boolean isSiteContext = Navigator.getNavigator().getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE;
        // 2: linked document ribbon (site context), 1: document ribbon
        int containerId = isSiteContext ? 2 : 1;

        // When the controller has no container for this id, no button is added.
        final NamedContainer documentRibbon = getResourceController().getButtonContainer(containerId);

        if (documentRibbon != null) {
            if (isSiteContext) {
                // Both branches put the button first: addFirst in site context, insertion at index
                // 0 otherwise.
                documentRibbon.addFirst(getNewDocumentButton(buttonLabel));
            } else {
                documentRibbon.add(getNewDocumentButton(buttonLabel), 0);
            }
        }

        return super.onAfterLoad();
    }


    /**
     * Builds a new list holding only sys_Title; this is what "*" expands to.
     */
    private List<String> getAllFieldsName() {
        List<String> fields = new ArrayList<>();

        fields.add("sys_Title");

        return fields;
    }


    private CtlButton getNewDocumentButton(String buttonLabel) {
        // An empty or null configured label falls back to the
        // LG_COPY_RESOURCE_DOCUMENT_EXTENSION_BUTTON_LABEL localized key.
        CtlButton button = new CtlButton("newDoc", StringUtils.isEmpty(buttonLabel) ? new CtlLocalizedText("LG_COPY_RESOURCE_DOCUMENT_EXTENSION_BUTTON_LABEL") : new CtlLocalizedText(buttonLabel));

        button.addActionListener(new ActionListener() {

            @Override
            public void onClick(ActionEvent actionEvent) {

                // Save the current resource before navigating to the copy
                getStorageResource().save(getWorkflowModule().getLoggedOnUserContext());

                NavigateContext context = new NavigateContext();
                context.setClassName("document");
                context.setMethodName("copy");
                // The copy target receives the protocol URI of the resource that was just saved.
                context.setParameter("resourceuri", getStorageResource().getProtocolURI());
                context.setParameter("subform", subform);
                // Passed as a List, or null when no fields were configured.
                context.setParameter("fieldsToCopy", fieldsToCopy);

                Navigator.getNavigator().forward(context);
            }
        });

        return button;
    }
}

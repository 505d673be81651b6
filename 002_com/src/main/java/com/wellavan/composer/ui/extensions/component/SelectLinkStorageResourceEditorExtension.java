/*
 * Editor extension that, once a document has loaded, points the selector of its storageResource
 * field at a named view taken from a resource definition whose protocol URI is read from a module
 * user property. onAfterLoad calls getResourceDefinition, looks up the view through ViewUtils,
 * then rewrites the selector component's view parameter and refreshes it. Any error on that path
 * goes to the navigator's error handling, and loading still continues through the parent's
 * onAfterLoad. onBeforeSave only defers to the parent.
 */
package com.wellavan.composer.ui.extensions.component;

import com.galtefen.vdoc.sdk.document.extensions.BaseEditorExtension;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.ResourceSelectorInputComponent;
import com.wellavan.composer.utils.ViewUtils;

import org.apache.commons.lang.Validate;

public class SelectLinkStorageResourceEditorExtension extends BaseEditorExtension {


       /* Variables
        ----------------------------- */

    private static final Logger LOG = Logger.getLogger(SelectLinkStorageResourceEditorExtension.class);

    public static final String FIELD_STORAGE_RESOURCE = "storageResource";
    public static final String ELEMENT_NAME = "wellavan.composer.selectLinkStorageResource";




    /* Override Methods
    ----------------------------- */


    public boolean onAfterLoad() {
        try {
            // The lookup depends on getResourceDefinition, which throws when the property is empty
            // or the definition is missing; that exception lands in the catch below instead of
            // escaping from onAfterLoad.
            IView defaultView = ViewUtils.getViewByName((IWorkflowModule) getWorkflowModule(),
                               getResourceDefinition(),
                               "DEFAULT_EZS_SELECT_STORAGE_RESOURCE");
            // When no view with that name is found, the selector keeps the view it was already
            // configured with.
            if (defaultView != null) {
                // Points the resource selector of the storage resource field to the default view
                AbstractField storageResourceField = getDocument().getAbstractFieldByName(FIELD_STORAGE_RESOURCE);
                // The parameter is only rewritten when the field's default component is a resource
                // selector; any other component type is left untouched. refreshSelectorPart is
                // called after the put so that the selector is rebuilt with the new view URI.
                if (storageResourceField.getDefaultComponent() instanceof ResourceSelectorInputComponent) {
                    ((ResourceSelectorInputComponent) storageResourceField.getDefaultComponent()).getParameters().put("view",defaultView.getProtocolURI(true));
                    ((ResourceSelectorInputComponent) storageResourceField.getDefaultComponent()).refreshSelectorPart();
                }
            }
        } catch (Exception e) {
            // Errors are handed to the navigator instead of being rethrown, so a misconfigured
            // property does not keep the parent's onAfterLoad from running.
            Navigator.getNavigator().processErrors(e);
        }
		// The parent's result is returned whether or not the selector was updated.
		return super.onAfterLoad();
    }





	@Override
    public boolean onBeforeSave() {
        return super.onBeforeSave();
    }



    /* Business Methods
    ----------------------------- */


	protected IResourceDefinition getResourceDefinition() throws ModuleException {
        IResourceDefinition resourceDefinition = null;
        // The default passed here is null, so Validate.notEmpty on the next line rejects both an
        // absent and an empty property with an IllegalArgumentException that names the property.
        final String linkTableProtocolUri = getWorkflowModule().getConfiguration().getStringUserProperty("wellavan.composer.patterns.site.linkTypes.table.protocolUri", null);
        Validate.notEmpty(linkTableProtocolUri, "wellavan.composer.patterns.site.linkTypes.table.protocolUri should be specified!");
        // The element found by that URI is cast to a resource definition; a null result is
        // rejected by Validate.notNull, and an element of another type fails the cast with a
        // ClassCastException.
        resourceDefinition = (IResourceDefinition) getWorkflowModule().getElementByProtocolURI(linkTableProtocolUri);
        Validate.notNull(resourceDefinition,"Unable to retrieve link table definition with following protocolUri : "+ linkTableProtocolUri);

        return resourceDefinition;
    }

}

/*
 * Fills the storage resource's values from the request parameters through ResourceUtils as the
 * document loads. A ModuleException is shown to the user through the navigator.
 */
package com.jallera.kit.ui.extensions.storage;

import com.galtefen.vdoc.sdk.document.extensions.BaseStorageResourceExtension;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.jallera.kit.utils.ResourceUtils;

/**
 * Prefill storage resource values from the request parameters
 */
public class InitStorageResourceValuesExtension extends BaseStorageResourceExtension{
    private static final Logger LOG = Logger.getLogger(InitStorageResourceValuesExtension.class);

    @Override
    public boolean onAfterLoad() {
        try {
            ResourceUtils.initResourceValuesFromRequestParameters(getWorkflowModule(), getStorageResource());
        } catch (ModuleException e) {
            Navigator.getNavigator().processErrors(e, true);
            // Returning false skips the base class's onAfterLoad after the error has been shown.
            return false;
        }
        return super.onAfterLoad();
    }
}

package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.ui.form.components.base.BaseDatabaseSelectorComponentEditor;

/**
 * This editor handles the screen which allows to configure the Database component.<br />
 * It extends {@link BaseDatabaseSelectorComponentEditor}.
 * 
 */
public class MultipleDatabaseSelectorComponentEditor extends BaseDatabaseSelectorComponentEditor {

    /**
     * Logger for this editor. All configuration behaviour comes from
     * BaseDatabaseSelectorComponentEditor.
     */
    private static final Logger LOG = Logger.getLogger(MultipleDatabaseSelectorComponentEditor.class);
}

/*
 * Declares the editor for the single database selector; it adds no behaviour beyond its base
 * editor and holds only a logger.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.ui.form.components.base.BaseDatabaseSelectorComponentEditor;

/**
 * Database selector component editor
 */
public class SingleDatabaseSelectorComponentEditor extends BaseDatabaseSelectorComponentEditor {
	private static final Logger LOG = Logger.getLogger (SingleDatabaseSelectorComponentEditor.class);
}

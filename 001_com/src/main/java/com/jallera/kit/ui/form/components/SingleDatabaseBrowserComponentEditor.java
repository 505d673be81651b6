/*
 * Form-editor extension for the single database browser component that adds nothing to
 * BaseFieldEditorExtension except a logger field.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.easysite.components.forms.sys.forms.BaseFieldEditorExtension;
import com.galtefen.vdoc.sdk.utils.Logger;

public class SingleDatabaseBrowserComponentEditor extends BaseFieldEditorExtension {

  private static final Logger                  LOG      = Logger.getLogger(SingleDatabaseBrowserComponentEditor.class);

}

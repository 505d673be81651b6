/*
 * Form-editor extension for the signature component that adds nothing to BaseFieldEditorExtension
 * beyond a logger field.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.easysite.components.forms.sys.forms.BaseFieldEditorExtension;
import com.galtefen.vdoc.sdk.utils.Logger;

public class SignatureComponentEditor extends BaseFieldEditorExtension {

  private static final Logger LOG = Logger.getLogger(SignatureComponentEditor.class);

}

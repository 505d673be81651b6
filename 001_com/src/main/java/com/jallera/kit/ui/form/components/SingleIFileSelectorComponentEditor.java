/*
 * Declares the editor for the single file selector field; it uses the base field editor unchanged
 * and holds only a logger.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.easysite.components.forms.sys.forms.BaseFieldEditorExtension;
import com.galtefen.vdoc.sdk.utils.Logger;

public class SingleIFileSelectorComponentEditor extends BaseFieldEditorExtension {

	private static final Logger LOG = Logger.getLogger (SingleIFileSelectorComponentEditor.class);
}

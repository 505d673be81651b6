/*
 * Declares an editor extension that takes all its behaviour from BaseFieldEditorExtension and adds
 * only a logger.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.easysite.components.forms.sys.forms.BaseFieldEditorExtension;
import com.galtefen.vdoc.sdk.utils.Logger;

public class MultipleDatabaseBrowserComponentEditor extends BaseFieldEditorExtension {

	private static final Logger LOG = Logger.getLogger(MultipleDatabaseBrowserComponentEditor.class);
}

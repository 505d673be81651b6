/*
 * Editor for the extension service. Its validation checks that the configured class name loads and
 * extends BaseCustomExecuteServiceConnector, shows an error on the class-name field otherwise, and
 * only then runs the base validation.
 */
package com.jallera.kit.connectors.services.extensions;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnectorEditor;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.widgets.CtlTextBox;
import com.jallera.kit.connectors.services.base.BaseCustomExecuteServiceConnector;

public class ExtensionsExecuteServiceEditor extends BaseServiceConnectorEditor {

    /** Constant <code>serialVersionUID=1L</code> */
    private static final long serialVersionUID = 1L;

    private static Logger LOG = Logger.getLogger(ExtensionsExecuteServiceEditor.class);

    public static final String FIELD_INPUT_CLASS_NAME = "fieldInputClassName";

    /** {@inheritDoc} */
    @Override
    public boolean validate() {

        // An invalid class short-circuits, so base validation and its messages are skipped.
        if (!this.validateCustomExecuetServiceConnectorClass()) {
            return false;
        }

        return super.validate();
    }

    private boolean validateCustomExecuetServiceConnectorClass() {

        boolean returnValue = true;

        try {

            // If the form has no class-name field, the check passes.
            if (document.getAbstractFieldByName(FIELD_INPUT_CLASS_NAME) != null) {

                // A null value or an unknown name makes forName throw, and both catch branches
                // simply mark the result invalid.
                Class<?> c = Class.forName((String) document.getAbstractFieldByName(FIELD_INPUT_CLASS_NAME).getValue());
                // A class that loads but does not extend the base class is refused too; for
                // example, java.lang.String would fail here.
                if (!BaseCustomExecuteServiceConnector.class.isAssignableFrom(c)) {
                    returnValue = false;
                }
            }
        } catch (ClassNotFoundException e) {
            returnValue = false;
        } catch (Exception e) {
            returnValue = false;
        }

        if (!returnValue) {
            // The error is shown on the field's default widget, which is assumed to be a text box.
            CtlTextBox TextBox = (CtlTextBox) (Object) document.getAbstractFieldByName(FIELD_INPUT_CLASS_NAME).getDefaultWidget();
            TextBox.setErrorInfo(getStaticString("LG_CLASS_NOT_FOUND"));
        }

        return returnValue;
    }
}

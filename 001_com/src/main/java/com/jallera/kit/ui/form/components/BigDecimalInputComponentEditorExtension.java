/*
 * Editor-side validation for the properties of a decimal input widget. It first runs the inherited
 * temporary-field check, reached by reflection. Only if that passes does it compare the min and
 * max fields, rejecting a lower bound above the upper bound with a message on both widgets.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.easysite.components.forms.sys.forms.NumberFieldEditorExtension;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.jallera.kit.utils.ReflectUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;

public class BigDecimalInputComponentEditorExtension extends NumberFieldEditorExtension {
    private static final Logger LOG = Logger.getLogger(BigDecimalInputComponentEditorExtension.class);

    @Override
    public boolean validate(boolean checkMandatory, ISection section) {
        boolean validate = true;
        try {
            Method method = ReflectUtils.findMethod(this.getClass(), "check_TemporaryField");
            // Looked up by name and called with the section; a false result skips the min and max
            // check, and any reflection failure becomes an SDKException.
            validate = (boolean) method.invoke(this, section);
        } catch (Exception e) {
            throw new SDKException(e);
        }
        if (!validate) {
            return false;
        }

        return isMinAndMaxDecimalAvailable(section);
    }

    /**
     * Cross field checking between the min and max properties of a BigDecimalInputComponent widget
     *
     * @return false if min is greater than max, true otherwise
     */
    private boolean isMinAndMaxDecimalAvailable(ISection section) {
        // The check runs only for a named section that holds both a min and a max field;
        // otherwise, or when either value is empty, validation passes.
        if (StringUtils.isNotEmpty(section.getName()) && isFieldsContainsInSection(section, new String[] { "min", "max" })) {
            com.galtefen.vdp.ui.framework.widgets.components.sys.forms.BigDecimalInputComponent minDecimalWidget = (com.galtefen.vdp.ui.framework.widgets.components.sys.forms.BigDecimalInputComponent) getDocument().getAbstractFieldByName("min").getDefaultComponent();

            com.galtefen.vdp.ui.framework.widgets.components.sys.forms.BigDecimalInputComponent maxDecimalWidget = (com.galtefen.vdp.ui.framework.widgets.components.sys.forms.BigDecimalInputComponent) getDocument().getAbstractFieldByName("max").getDefaultComponent();

            Number min = minDecimalWidget.getNumberValue();
            Number max = maxDecimalWidget.getNumberValue();
            if (min != null && max != null) {
                // The values are cast to BigDecimal and compared with compareTo, which ignores
                // scale: min 2.50 and max 2.5 are equal and pass, while min 10 and max 5 fail.
                if (((BigDecimal) min).compareTo(((BigDecimal) max)) > 0) {
                    minDecimalWidget.inform(getDocument().getStaticString("LG_NUMBER_MIN_HIGHER_THAN_MAX"));
                    maxDecimalWidget.inform(getDocument().getStaticString("LG_NUMBER_MIN_HIGHER_THAN_MAX"));
                    return false;
                }
            }
        }
        return true;
    }
}

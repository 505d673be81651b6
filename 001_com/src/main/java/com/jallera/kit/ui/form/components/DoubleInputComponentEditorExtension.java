/*
 * Applies the same two-step validation as the decimal editor to a double input widget. First comes
 * the inherited temporary-field check via reflection, then a comparison of the double values of
 * the min and max fields.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.easysite.components.forms.sys.forms.NumberFieldEditorExtension;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.jallera.kit.utils.ReflectUtils;

import java.lang.reflect.Method;

public class DoubleInputComponentEditorExtension extends NumberFieldEditorExtension {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean validate(boolean checkMandatory, ISection section) {
        boolean validate = true;
        try {
            Method method = ReflectUtils.findMethod(this.getClass(), "check_TemporaryField");
            // Failing to find or invoke the method is rethrown as an SDKException rather than
            // treated as invalid input.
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
     * Cross field control between the min and max properties of a DoubleInputComponent widget
     *
     * @return false if min is greater than max, true otherwise
     */
    private boolean isMinAndMaxDecimalAvailable(ISection section) {
        // Skipped unless the section has a name and contains both a min and a max field.
        if (StringUtils.isNotEmpty(section.getName()) && isFieldsContainsInSection(section, new String[] { "min", "max" })) {
            com.galtefen.vdp.ui.framework.widgets.components.sys.forms.DoubleInputComponent minDecimalWidget = (com.galtefen.vdp.ui.framework.widgets.components.sys.forms.DoubleInputComponent) getDocument().getAbstractFieldByName("min").getDefaultComponent();

            com.galtefen.vdp.ui.framework.widgets.components.sys.forms.DoubleInputComponent maxDecimalWidget = (com.galtefen.vdp.ui.framework.widgets.components.sys.forms.DoubleInputComponent) getDocument().getAbstractFieldByName("max").getDefaultComponent();

            Double min = minDecimalWidget.getDoubleValue();
            Double max = maxDecimalWidget.getDoubleValue();
            // Double.compareTo orders by numeric value with NaN above every number, so min 3.5 and
            // max 1.0 fail, equal values pass, and a null on either side skips the check.
            if (min != null && max != null && min.compareTo(max) > 0) {
                minDecimalWidget.inform(getDocument().getStaticString("LG_NUMBER_MIN_HIGHER_THAN_MAX"));
                maxDecimalWidget.inform(getDocument().getStaticString("LG_NUMBER_MIN_HIGHER_THAN_MAX"));
                return false;
            }
        }
        return true;
    }
}

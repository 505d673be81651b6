package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.jallera.kit.utils.NumberFormatUtils;
import com.jallera.kit.utils.ReflectUtils;

import java.lang.reflect.Method;
import java.text.DecimalFormatSymbols;

/**
 * Double input that applies the portal's number format instead of the framework default.
 */
public class DoubleInputComponent extends com.galtefen.vdp.ui.framework.widgets.components.sys.forms.DoubleInputComponent {
    private static final long serialVersionUID = 1L;

    @Override
    protected void initParameters() {
        super.initParameters();
    }

    @Override
    public void updateFormat() {
        super.updateFormat();
        IPortalModule portalModule = null;
        try {
            portalModule = Modules.getPortalModule();
            // The format built from portal symbols replaces the one just set by
            // super.updateFormat.
            DecimalFormatSymbols symbols = NumberFormatUtils.initializeDecimalFormatSymbols(portalModule);
            setFormat(NumberFormatUtils.getDoubleFormat(portalModule, symbols));
        } finally {
            Modules.releaseModule(portalModule);
        }

        try {
            // This reflective call runs after setFormat, so fraction digits follow the new format.
            // Any reflection failure is rethrown as SDKException.
            Method method = ReflectUtils.findMethod(this.getClass(), "updateFractionDigits");
            method.invoke(this);
        } catch (Exception e) {
            throw new SDKException(e);
        }
    }

    /**
     * Returns the minimum value
     * 
     * @return the minimum value, else NaN (nothing set)
     */
    public Double getMin() {
        // Returns NaN rather than null when unset. Callers must test with Double.isNaN, since NaN
        // never equals itself.
        return getNumberMin() != null ? getNumberMin().doubleValue() : Double.NaN;
    }

    /**
     * Sets the minimum value
     * 
     * @param newValue
     *            the minimum value
     */
    public void setMin(Double newValue) {
        setNumberMin(newValue);
    }

    /**
     * Returns the maximum value
     * 
     * @return the maximum value, else NaN (nothing set)
     */
    public Double getMax() {
        // Returns NaN rather than null when unset, as in getMin.
        return getNumberMax() != null ? getNumberMax().doubleValue() : Double.NaN;
    }

    /**
     * Sets the maximum value
     * 
     * @param newValue
     *            the maximum value
     */
    public void setMax(Double newValue) {
        setNumberMax(newValue);
    }

}

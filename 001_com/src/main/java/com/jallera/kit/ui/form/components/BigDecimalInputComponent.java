/*
 * Decimal input widget that replaces the inherited number format with one built from the portal
 * module's decimal symbols, and exposes the min and max bounds as BigDecimal. updateFormat first
 * lets the superclass set its format and then overwrites it. It then reflectively calls
 * updateFractionDigits, so the fraction handling follows the new format.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.jallera.kit.utils.NumberFormatUtils;
import com.jallera.kit.utils.ReflectUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

public class BigDecimalInputComponent extends com.galtefen.vdp.ui.framework.widgets.components.sys.forms.BigDecimalInputComponent {
    private static final long serialVersionUID = 1L;

    public BigDecimalInputComponent() {
        IPortalModule portalModule = null;
        try {
            portalModule = Modules.getPortalModule();
        } finally {
            Modules.releaseModule(portalModule);
        }
    }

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
            DecimalFormatSymbols symbols = NumberFormatUtils.initializeDecimalFormatSymbols(portalModule);
            setFormat(NumberFormatUtils.getBigDecimalFormat(portalModule, symbols));
        } finally {
            Modules.releaseModule(portalModule);
        }
        try {
            Method method = ReflectUtils.findMethod(this.getClass(), "updateFractionDigits");
            // Found by name through ReflectUtils starting from the runtime class; any lookup or
            // invocation failure surfaces as an SDKException.
            method.invoke(this);
        } catch (Exception e) {
            throw new SDKException(e);
        }
    }

    /**
     * Returns the minimum value
     * 
     * @return the minimum value, else null (nothing set)
     */
    public BigDecimal getMin() {
        // Converting through String.valueOf keeps the decimal text: a stored double 0.1 becomes
        // BigDecimal 0.1 rather than the long binary expansion that new BigDecimal(double) would
        // give.
        return getNumberMin() != null ? new BigDecimal(String.valueOf(getNumberMin())) : null;
    }

    /**
     * Sets the minimum value
     * 
     * @param newValue
     *            the minimum value
     */
    public void setMin(BigDecimal newValue) {
        setNumberMin(newValue);
    }

    /**
     * Returns the maximum value
     * 
     * @return the maximum value, else null (nothing set)
     */
    public BigDecimal getMax() {
        // Same conversion as getMin; returns null when no maximum is set.
        return getNumberMax() != null ? new BigDecimal(String.valueOf(getNumberMax())) : null;
    }

    /**
     * Sets the maximum value
     * 
     * @param newValue
     *            the maximum value
     */
    public void setMax(BigDecimal newValue) {
        setNumberMax(newValue);
    }

}

/*
 * Extends the platform float input so that each format update swaps the inherited number format
 * for one built from the portal module's decimal symbols. It then reruns the inherited
 * updateFractionDigits so the fraction digits follow that new format. The portal module is taken
 * and released in a finally block on every call.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.jallera.kit.utils.NumberFormatUtils;
import com.jallera.kit.utils.ReflectUtils;

import java.lang.reflect.Method;
import java.text.DecimalFormatSymbols;

public class FloatInputComponent extends com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FloatInputComponent {
	private static final long serialVersionUID = 1L;

	public FloatInputComponent() {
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
			final DecimalFormatSymbols symbols = NumberFormatUtils.initializeDecimalFormatSymbols(portalModule);
			// The format is set before updateFractionDigits runs below, so the digits are worked
			// out from this format.
			setFormat(NumberFormatUtils.getFloatFormat(portalModule, symbols));
		} finally {
			Modules.releaseModule(portalModule);
		}

		try {
			// The method is looked up by name on the runtime class; any reflection failure is
			// rethrown wrapped in an SDKException.
			Method method = ReflectUtils.findMethod(getClass(), "updateFractionDigits"); //$NON-NLS-1$
			method.invoke(this);
		} catch (Exception e) {
			throw new SDKException(e);
		}

	}
}

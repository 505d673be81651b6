/* Stand-in for the host platform, which is not available here: helpers of the portal's pages. */
package com.galtefen.vdp.utils.portal;

import com.galtefen.vdp.ui.framework.foundation.Navigator;

import javax.servlet.http.HttpServletRequest;

import org.apache.turbine.util.RunData;

public class PortalHelper {

	/** The request data of the navigator's request. */
	public static RunData getRunData(Navigator navigator) {
		HttpServletRequest request = (HttpServletRequest) navigator.getExecutionContext().getRequest().getNativeRequest();
		return () -> request;
	}
}

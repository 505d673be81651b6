/* Replacement for the maker's SDK library, which is not available here: site module helpers. */
package com.jallera.sdk.commons.utils;

import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;

public class EasysiteUtils {

	/** True when the page is a page of a site (the site module's container family). */
	public static boolean isIncludedInEasySite(RootNavigator rootNavigator) {
		return rootNavigator != null && rootNavigator.getContainerFamily() == Constants.ContainerFamily.EASYSITE;
	}
}

/* Stand-in for the host platform, which is not available here: base of the SDK's extension classes, built by name by the SDKExtensionHelper. */
package com.galtefen.vdoc.sdk;

import com.galtefen.vdoc.sdk.utils.Logger;

public abstract class BaseSDKExtension {

	protected static final Logger LOGGER = Logger.getLogger(BaseSDKExtension.class);
}

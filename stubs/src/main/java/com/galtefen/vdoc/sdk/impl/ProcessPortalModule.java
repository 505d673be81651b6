/* Stand-in for the host platform, which is not available here: the portal module. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.modules.IPortalModule;

public class ProcessPortalModule extends ProcessModule implements IPortalModule {
}

/* Stand-in for the host platform, which is not available here: the portal module. */
package com.galtefen.vdoc.sdk.modules;

public interface IPortalModule extends IModule {
}

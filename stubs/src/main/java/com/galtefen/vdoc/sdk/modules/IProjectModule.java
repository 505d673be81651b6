/* Stand-in for the host platform, which is not available here: the project module. */
package com.galtefen.vdoc.sdk.modules;

public interface IProjectModule extends IModule {
}

/* Stand-in for the host platform, which is not available here: the project module. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.modules.IProjectModule;

public class ProcessProjectModule extends ProcessModule implements IProjectModule {
}

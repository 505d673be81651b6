/* Stand-in for the host platform, which is not available here: the workflow module as the factory of modules hands it: its view controllers and the logged-on user's context. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IViewController;

public interface IBaseWorkflowModule {

	IViewController getViewController(IContext context, Class<?> natureClass);

	IContext getLoggedOnUserContext();
}

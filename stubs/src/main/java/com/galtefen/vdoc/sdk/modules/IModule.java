/* Stand-in for the host platform, which is not available here: what every host module offers. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;

public interface IModule {

	IContext getSysadminContext();

	IContext getLoggedOnUserContext();

	Object getElementByProtocolURI(String protocolURI) throws ModuleException;
}

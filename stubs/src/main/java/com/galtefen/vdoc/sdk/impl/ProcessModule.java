/* Stand-in for the host platform, which is not available here: base of the modules, on the in-memory store. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.modules.IModule;

import standin.Store;

public abstract class ProcessModule implements IModule {

	protected Store store() {
		return Store.get();
	}

	@Override
	public IContext getSysadminContext() {
		return new ProcessContext(store().find(User.class, "sysadmin"), store().getLanguage());
	}

	@Override
	public IContext getLoggedOnUserContext() {
		return new ProcessContext(store().getLoggedOn(), store().getLanguage());
	}

	@Override
	public Object getElementByProtocolURI(String protocolURI) {
		return store().byProtocolURI(protocolURI);
	}

	public String getLanguage() {
		return store().getLanguage();
	}

	public User getUserByLogin(String login) {
		return store().find(User.class, login);
	}
}

/* Stand-in for the host platform, which is not available here: base of the modules, on the in-memory store: contexts, elements
 * by protocol URI and the one transaction of the store. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import standin.Store;

public abstract class ProcessModule implements IModule {

	protected Store store() {
		return Store.get();
	}

	@Override
	public IContext getSysadminContext() {
		return getContextByLogin("sysadmin");
	}

	@Override
	public IContext getLoggedOnUserContext() {
		return getContext(store().getLoggedOn());
	}

	@Override
	public IContext getContextByLogin(String login) {
		return getContext(getUserByLogin(login));
	}

	@Override
	public IContext getContext(IUser user) {
		return new ProcessContext(user, store().getLanguage());
	}

	@Override
	public IProtocolSupport getElementByProtocolURI(String protocolURI) {
		// The host's own elements and the objects of the protocol-URI extensions.
		Object element = com.galtefen.vdoc.core.helpers.ProtocolURIHelper.getObject(protocolURI);
		return element instanceof IProtocolSupport ? (IProtocolSupport) element : null;
	}

	public String getLanguage() {
		return store().getLanguage();
	}

	public User getUserByLogin(String login) {
		return store().find(User.class, login);
	}

	@Override
	public void beginTransaction() {
		store().beginTransaction();
	}

	@Override
	public void commitTransaction() {
		store().commitTransaction();
	}

	@Override
	public void rollbackTransaction() {
		store().rollbackTransaction();
	}

	@Override
	public boolean isTransactionActive() {
		return store().isTransactionActive();
	}

	@Override
	public IUser getLoggedOnUser() {
		return store().getLoggedOn();
	}

	@Override
	public IUser getSysadmin() {
		return getUserByLogin("sysadmin");
	}

	@Override
	public String getStaticString(String key, Object... arguments) {
		return store().string(key, store().getLanguage(), arguments);
	}

	@Override
	public com.galtefen.vdoc.sdk.interfaces.IStorageKey convertId(String id) {
		return new com.galtefen.vdoc.core.domain.LongStorageKey(Long.parseLong(id));
	}

	/** The element of that kind (as in its protocol URI) and key, or null. */
	protected <T> T byId(Class<T> type, String kind, com.galtefen.vdoc.sdk.interfaces.IStorageKey id) {
		Object element = store().byProtocolURI("uri://vdoc/" + kind + "/" + id.toLong());
		return type.isInstance(element) ? type.cast(element) : null;
	}
}

/* Stand-in for the host platform, which is not available here: what every host module offers: contexts, elements by protocol URI, transactions. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IModule {

	IContext getSysadminContext();

	IContext getLoggedOnUserContext();

	IContext getContextByLogin(String login);

	IContext getContext(IUser user);

	IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException;

	void beginTransaction();

	void commitTransaction();

	void rollbackTransaction();

	boolean isTransactionActive();

	IUser getLoggedOnUser();

	IUser getSysadmin();

	/** The portal's static string of the key in the language of the logged-on user, with its arguments. */
	String getStaticString(String key, Object... arguments);

	/** The storage key written as text (its number). */
	com.galtefen.vdoc.sdk.interfaces.IStorageKey convertId(String id);

	/** The storage key of an id given as any value (a number read from a row): its text. */
	default com.galtefen.vdoc.sdk.interfaces.IStorageKey convertId(Object id) {
		return convertId(String.valueOf(id));
	}
}

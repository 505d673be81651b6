/* Stand-in for the host platform, which is not available here: the portal module: its configuration and connection definitions. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.modules.IPortalModule;

import java.io.IOException;

import javax.mail.Message;
import javax.mail.MessagingException;

public class ProcessPortalModule extends ProcessModule implements IPortalModule {

	@Override
	public Configuration getConfiguration() {
		return store().find(Configuration.class, Configuration.PORTAL_CONFIGURATION);
	}

	@Override
	public IConnectionDefinition getConnectionDefinition(IContext context, String name) {
		return store().find(ConnectionDefinition.class, name);
	}

	/** Sends the mail: it goes to the store's outbox, and the change is reported. */
	@Override
	public void send(Message message) {
		try {
			store().record("sent the mail " + store().getOutbox().send(message));
		}
		catch (MessagingException | IOException e) {
			throw new ModuleException(e);
		}
	}

	/** The session of the current request is the user's from now on. */
	@Override
	public void createNewSession(String login) {
		com.galtefen.vdoc.directory.domain.User user = store().find(com.galtefen.vdoc.directory.domain.User.class, login);
		if (user == null) {
			throw new IllegalArgumentException("No user " + login);
		}
		standin.Request.current().getAuthentication().setUser(user);
		store().record("session opened for " + login);
	}
}

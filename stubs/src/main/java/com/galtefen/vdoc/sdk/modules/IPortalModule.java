/* Stand-in for the host platform, which is not available here: the portal module: its configuration and connection definitions. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import javax.mail.Message;

public interface IPortalModule extends IModule {

	IConfiguration getConfiguration();

	IConnectionDefinition getConnectionDefinition(IContext context, String name) throws ModuleException;

	/** Sends the mail. */
	void send(Message message) throws ModuleException;

	/** Opens a session for the user of that login on the current request. */
	void createNewSession(String login) throws ModuleException;
}

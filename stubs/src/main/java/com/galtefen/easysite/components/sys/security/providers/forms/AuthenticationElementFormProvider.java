/* Stand-in for the host platform, which is not available here: the sign-in form of the site module (login and password fields of its document), written with a template of the portal. */
package com.galtefen.easysite.components.sys.security.providers.forms;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.CoreNavigator;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;

public class AuthenticationElementFormProvider {

	protected final INavigateContext context;
	protected final AbstractDocument document;
	protected final CtlAbstractForm abstractForm;
	private final CoreNavigator navigator = new CoreNavigator();

	public AuthenticationElementFormProvider(INavigateContext context, AbstractDocument document, CtlAbstractForm abstractForm) {
		this.context = context;
		this.document = document;
		this.abstractForm = abstractForm;
	}

	/** The form is open: written with the template anonymous (the login and password fields) or, once signed in, authenticated. */
	public void readyState() {
		abstractForm.setTemplate(isLoggedIn() ? "authenticated" : "anonymous");
	}

	/** Writes an entry of the template the form does not write itself: the default form has none. */
	public void customRender(String name, TemplateWriter templateWriter) {
	}

	/** True when the request is signed in as a user other than the anonymous one. */
	public boolean isLoggedIn() {
		IUser user = navigator.getExecutionContext().getAuthentication().getUser();
		return user != null && !user.isAnonymous();
	}

	/**
	 * The login button: the directory's user of the login typed in signs in (the stand-in keeps no passwords), then
	 * onAfterLogin with the site's address; an unknown login leaves the form with a message.
	 */
	public void login() {
		String login = (String) document.getAbstractFieldByName("fldUsername").getValue();
		IUser user = login == null ? null : standin.Store.get().find(com.galtefen.vdoc.directory.domain.User.class, login);
		if (user == null) {
			navigator.getRootNavigator().getMessages().add("Unknown login " + login);
			return;
		}
		standin.Request.session().put("com.galtefen.vdp.User", user);
		com.galtefen.easysite.ui.runtime.ContextHandler contextHandler = new com.galtefen.easysite.ui.runtime.ContextHandler();
		onAfterLogin(contextHandler, contextHandler.getExecutionContext().getBaseEasySiteUrl() + contextHandler.getExecutionContext().getSiteUri(),
				new org.apache.turbine.services.security.UserAccount(user));
	}

	/** The user signed in: the browser goes to the address given. */
	protected void onAfterLogin(com.galtefen.easysite.ui.runtime.ContextHandler contextHandler, String redirectURL, org.apache.turbine.services.security.UserAccount userAccount) {
		navigate("login", "afterLogin", redirectURL);
	}

	/** The page goes to that address (the target and action name the navigation): the browser is sent there. */
	protected void navigate(String target, String action, String url) {
		try {
			standin.Request.current().getResponse().sendRedirect(url);
		}
		catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** The portal's navigator the form is shown in. */
	public Navigator getNavigator() {
		return navigator;
	}

	public AbstractDocument getDocument() {
		return document;
	}

	public CtlAbstractForm getForm() {
		return abstractForm;
	}
}

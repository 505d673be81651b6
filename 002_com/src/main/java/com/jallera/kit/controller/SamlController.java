/*
 * Handles both legs of a SAML sign-on in one controller. When the request carries a SAMLResponse
 * parameter, AuthenticationSamlUtils turns it into a login, a portal session is opened for a
 * non-empty login, and the browser is redirected to the RelayState parameter if isLocalRedirect
 * accepts it, or to "/" otherwise. Without SAMLResponse, redirectToSamlServer builds an
 * authentication request URL and redirects the browser there. The saml.federation.debug property
 * is read in both doProcess and redirectToSamlServer, and it switches on trace lines written at
 * error level.
 */
package com.jallera.kit.controller;

import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.StringUtils;
import com.jallera.kit.utils.AuthenticationSamlUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

public class SamlController extends BaseController {

	private static final Logger log = Logger.getLogger(SamlController.class);

	/**
	 * Takes no action; doProcess reads the request parameters itself.
	 */
	public void parseRequest(IExecutionContext.IRequest iRequest) throws IOException {}

	@Override
	public IExecutionContext doProcess(IExecutionContext iExecutionContext)
		throws IOException {
		IConfiguration configuration = getPortalModule().getConfiguration();
		String debugValue = configuration.getStringProperty("saml.federation.debug");
		// Debug is on only when the property equals "true", ignoring case; a missing or any other
		// value gives false.
		boolean debug = StringUtils.isNotEmpty(debugValue) && "true".equalsIgnoreCase(debugValue) ? true : false;

		try {
			if(debug){
				log.error("=========================================================================");
				log.error("Passage dans le controller");
			}
			// Removes any ERROR_MESSAGES attribute left in the session by an earlier request
			// before this one is handled.
			Navigator.getNavigator().getExecutionContext().getRequest().getSession().removeAttribute("ERROR_MESSAGES");

			String samlHeader = iExecutionContext.getRequest().getParameter("SAMLResponse");
			if (StringUtils.isNotEmpty(samlHeader)) {
				if(debug){
					log.error("Traitement du SAMLResponse");
				}
				String userLogin = AuthenticationSamlUtils.authenticateWithSAML(samlHeader, log, debug);
				if(debug){
					log.error("Login trouvé : "+ userLogin);
				}
				// l'utilisateur est authentifié !
				if(StringUtils.isNotEmpty(userLogin)) {
					// An empty or null login opens no session, yet the redirect below still runs,
					// so the user returns without being signed in.
					getPortalModule().createNewSession(userLogin);
				}

				// Recuperation de la page d'avant pour faire une redirection

				String relayStateUrl =  iExecutionContext.getRequest().getParameter("RelayState");

				// Si la relayState est vide ou pointe hors de l'application, on redirige l'utilisateur sur la racine
				if(StringUtils.isEmpty(relayStateUrl) || !isLocalRedirect(relayStateUrl, (HttpServletRequest) iExecutionContext.getRequest())) {
					relayStateUrl = "/";
				}
				iExecutionContext.getResponse().sendRedirect(relayStateUrl);
			} else {
				if(debug){
					log.error("Renvoi vers la FED");
				}
				redirectToSamlServer(iExecutionContext, configuration);
			}
		} catch (Exception e) {
			log.error(e);
			throw new SDKException(e);
		}

		// Reached only when no exception was thrown above.
		if(debug){
			log.error("Fin du controller");
			log.error("=========================================================================");
		}
		return iExecutionContext;
	}

	private static boolean isLocalRedirect(String url, HttpServletRequest request) {
		try {
			URI uri = new URI(url);
			if (uri.getScheme() == null && uri.getRawAuthority() == null) {
				return !url.startsWith("//");
			}
			String scheme = uri.getScheme();
			if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
				return false;
			}
			String host = uri.getHost();
			return host != null && host.equalsIgnoreCase(request.getServerName());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Builds the request URL from the current servlet request and sends the browser there. Because
	 * this is called inside doProcess's try block, an SDKException thrown here is logged again by
	 * doProcess and wrapped in a second SDKException.
	 */
	private void redirectToSamlServer(IExecutionContext iExecutionContext, IConfiguration configuration) {
		try {
			String debugValue = configuration.getStringProperty("saml.federation.debug");
			boolean debug = StringUtils.isNotEmpty(debugValue) && "true".equalsIgnoreCase(debugValue) ? true : false;

			if(debug){
				log.error("==========================================");
				log.error("[DEBUT DE LA PROCÉDURE D'AUTHENTIFICATION]");
			}

			String redirectURL = AuthenticationSamlUtils.createSamlRequest(log, (HttpServletRequest) iExecutionContext.getRequest());
			if(debug){
				log.error("URL encodée : "+ redirectURL);
			}

			iExecutionContext.getResponse().sendRedirect(redirectURL);

			if(debug){
				log.error("Passage par la classe "+ this.getClass().getName());
			}

		} catch (Exception e) {
			// Errors are logged, then rethrown wrapped in SDKException so that doProcess reports them.
			log.error("Erreur dans le controller " + ExceptionUtils.serializeException(e));
			throw new SDKException(e);
		}
	}

}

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

/**
 * Page de chargement pour faire un appel à la fédération et récupérer le SAMLResponse
 */
public class SamlController extends BaseController
{
	private final static Logger log = Logger.getLogger(SamlController.class);

	public SamlController()
	{

	}

	/**
	 * Lancement le processus d'authentification
	 */
	@Override
	public IExecutionContext doProcess(IExecutionContext executionContext) throws IOException
	{
		IConfiguration configuration = getPortalModule().getConfiguration();
		// Récupération si l'on se trouve en mode debug ou non
		String debugValue = configuration.getStringProperty("saml.federation.debug");
		boolean debug = !StringUtils.isEmpty(debugValue) && "true".equalsIgnoreCase(debugValue);

		try
		{
			if (debug)
			{
				log.error("=========================================================================");
				log.error("Passage dans le controller");
			}

			// On vérifie si un message d'erreur n'est pas resté en mémoire
			// Si oui, on le vide
			Navigator.getNavigator().getExecutionContext().getRequest().getSession().removeAttribute("ERROR_MESSAGES");

			String samlHeader = executionContext.getRequest().getParameter("SAMLResponse");
			if (!StringUtils.isEmpty(samlHeader))
			{
				if (debug)
					log.error("Traitement du SAMLResponse");

				String userLogin = AuthenticationSamlUtils.authenticateWithSAML(executionContext.getRequest(), log,
						debug);

				if (debug)
					log.error("Login trouv\u00e9 : " + userLogin);

				// Si l'utilisateur est authentifié, on lance la création de la
				// session
				if (!StringUtils.isEmpty(userLogin))
				{
					getPortalModule().createNewSession(userLogin);
				}

				String relayStateUrl = executionContext.getRequest().getParameter("RelayState");

				if (StringUtils.isEmpty(relayStateUrl)
						|| !isLocalRedirect(relayStateUrl, executionContext.getRequest().getBaseUrl()))
					relayStateUrl = "/";

				executionContext.getResponse().sendRedirect(relayStateUrl);
			}
			else
			{
				if (debug)
					log.error("Renvoi vers la FED");

				redirectToSamlServer(executionContext, configuration);
			}
		}
		catch (Exception e)
		{
			log.error(e);
			throw new SDKException(e);
		}

		if (debug)
		{
			log.error("Fin du controller");
			log.error("=========================================================================");
		}

		return executionContext;
	}

	/**
	 * Crée la demande SAML et redirige vers le serveur d'authentification
	 * 
	 * @param exContext
	 * @param configuration
	 */
	private void redirectToSamlServer(IExecutionContext exContext, IConfiguration configuration)
	{
		try
		{
			String debugValue = configuration.getStringProperty("saml.federation.debug");
			boolean debug = !StringUtils.isEmpty(debugValue) && "true".equalsIgnoreCase(debugValue);

			if (debug)
			{
				log.error("==========================================");
				log.error("[DEBUT DE LA PROC\u00c9DURE D'AUTHENTIFICATION]");
			}

			String redirectURL = AuthenticationSamlUtils.createSamlRequest(log, exContext.getRequest());

			if (debug)
				log.error("URL encod\u00e9e : " + redirectURL);

			// Redirection vers l'IdP pour effectuer le SSO
			exContext.getResponse().sendRedirect(redirectURL);

			if (debug)
				log.error("Passage par la classe " + this.getClass().getName());

		}
		catch (Exception e)
		{
			log.error("Erreur dans le controller " + ExceptionUtils.serializeException(e));
			throw new SDKException(e);
		}
	}

	/**
	 * Indique si l'URL désigne une page de l'application (chemin relatif ou URL de base)
	 */
	private boolean isLocalRedirect(String url, String baseUrl)
	{
		for (int i = 0; i < url.length(); i++)
		{
			if (Character.isISOControl(url.charAt(i)))
				return false;
		}
		if (url.startsWith("/"))
			return url.length() == 1 || (url.charAt(1) != '/' && url.charAt(1) != '\\');
		if (!StringUtils.isEmpty(baseUrl) && url.startsWith(baseUrl))
		{
			if (baseUrl.endsWith("/") || url.length() == baseUrl.length())
				return true;
			char next = url.charAt(baseUrl.length());
			return next == '/' || next == '?' || next == '#';
		}
		return false;
	}

	public void parseRequest(IExecutionContext.IRequest request) throws IOException
	{

	}
}

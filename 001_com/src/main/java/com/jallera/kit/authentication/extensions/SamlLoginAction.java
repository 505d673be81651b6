/*
 * Authentication extension that lets the login "sysadmin" (in any case) go through the normal
 * authentication and sends other logins to a SAML request URL built from the current request. init
 * records the user of the incoming account. onDisconnect later uses that user to set the request's
 * "redirect" attribute: true when no user was recorded, otherwise the user's anonymous flag.
 * Errors in either hook are logged, and in onBeforeAuthenticate they make it return false.
 */
package com.jallera.kit.authentication.extensions;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.authentication.base.BaseAuthenticationExtension;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.jallera.kit.utils.AuthenticationSamlUtils;

import javax.security.auth.callback.CallbackHandler;

import org.apache.turbine.services.security.UserAccount;
import org.apache.turbine.util.RunData;

/**
 * Extension d'authentification redirigeant vers une requête SAML, sauf pour le compte sysadmin.
 */
public class SamlLoginAction extends BaseAuthenticationExtension {

    /** LOGGER */
    private static final Logger log = Logger.getLogger(SamlLoginAction.class);

    /** Utilisateur interne connecté. */
    protected IUser internalUserConnected;

    /**
     * Initialisation.
     * 
     * @param callbackHandler callback Handler.
     * @param data RunData.
     * @param userAccount userAccount.
     */
    @Override
    public void init(CallbackHandler callbackHandler, RunData data, UserAccount userAccount) {
        super.init(callbackHandler, data, userAccount);
        // With a null account the field stays null, and onDisconnect then sets redirect to true.
        if (userAccount != null) {
            internalUserConnected = userAccount.getUser();
        }
    }

    /**
     * Reécriture de la méthode onBeforeAuthenticate() pour gérer la redirection
     * en fonction du cas : IDP ou non, utilisation du compte admin, etc.
     * 
     * @return Vrai si tout s'est bien passé
     */
    @Override
    public boolean onBeforeAuthenticate() {
        boolean soWhat = true;
        try {
            String login = getLoginEntered();
            // Only the login "sysadmin", compared ignoring case, keeps the built-in
            // authentication; a null or empty login takes the SAML branch.
            if (StringUtils.isNotEmpty(login) && "sysadmin".equalsIgnoreCase(login)) {
                soWhat = super.onBeforeAuthenticate();
            } else {
                String redirectURL = AuthenticationSamlUtils.createSamlRequest(log, getRequest());
                // When the helper returns an empty URL, no redirect is set and the method still
                // returns true.
                if (StringUtils.isNotEmpty(redirectURL)) {
                    setRedirectUri(redirectURL);
                }
            }
            log.info("Passage par la classe " + this.getClass().getName());
        } catch (Exception e) {
            log.error("Erreur sur l'authentification : " + e);
            // Any exception, including one from the parent hook, makes the method return false.
            soWhat = false;
        }
        return soWhat;
    }

    /**
     * Reécriture de la méthode onDisconnect(); Ceci dans but d'ajouté
     * l'attribut Redirect à la requête.
     */
    @Override
    public void onDisconnect() {
        IPortalModule portalModule = null;
        try {
            portalModule = Modules.getPortalModule();
            IConfiguration configuration = portalModule.getConfiguration();
            String debugValue = configuration.getStringProperty("saml.federation.debug");
            // Debug logging is on only when the property equals "true" ignoring case; a missing or
            // other value leaves it off.
            boolean debug = StringUtils.isNotEmpty(debugValue) && "true".equalsIgnoreCase(debugValue);
            if (internalUserConnected != null) {
                // For example, a recorded anonymous user gives redirect=true, while a named user
                // gives false.
                getRequest().setAttribute("redirect", new Boolean(internalUserConnected.isAnonymous()));
            } else {
                getRequest().setAttribute("redirect", new Boolean(true));
            }
            if (debug) {
                log.error("Déconnexion de l'utilisateur " + getAuthenticatedUser().getFullName());
            }
            if (getAuthenticatedUser().isAnonymous() && debug) {
                log.error(" - on doit être redirigé vers la page d'authentification (anonyme).");
            } else if (debug) {
                log.error(" - on ne doit pas être redirigé vers la page d'authentification");
            }
        } catch (Exception e) {
            log.error("Erreur à la déconnexion : " + ExceptionUtils.serializeException(e));
        }
        // The parent disconnect runs after the try block, so it still runs when setting the
        // attribute or logging fails.
        super.onDisconnect();
    }
}

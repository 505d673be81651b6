/*
 * Authentication extension that sends every login other than sysadmin through SAML. Before
 * authentication it builds a SAML request URL and sets it as the redirect target, while a sysadmin
 * login falls back to the base authentication. init records the user of the incoming account, and
 * onDisconnect uses that user to set the request attribute "redirect" before handing over to the
 * base disconnect.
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
import javax.servlet.http.HttpServletRequest;

import org.apache.turbine.services.security.UserAccount;
import org.apache.turbine.util.RunData;

/**
 *
 *         Saml Authentication Extension
 *         Step 1 : Generate authentication saml request
 *         Step 2 : disconnect
 */
public class SamlLoginAction extends BaseAuthenticationExtension {

    private static final Logger log = Logger.getLogger(SamlLoginAction.class);
    /**
     * Internal user connected
     **/
    protected IUser internalUserConnected;

    @Override
    public void init(CallbackHandler callbackHandler, RunData data, UserAccount inUserAccount) {
        super.init(callbackHandler, data, inUserAccount);
        // When the account is null the field stays null, and onDisconnect then stores true in the
        // "redirect" attribute.
        if (inUserAccount != null) {
            this.internalUserConnected = inUserAccount.getUser();
        }
    }

    @Override
    public boolean onBeforeAuthenticate() {
        boolean soWhat = true;
        try {
            String login = getLoginEntered();
            // The match ignores case, so "SysAdmin" also takes the base authentication path and no
            // SAML request is built.
            if (StringUtils.isNotEmpty(login) && "sysadmin".equalsIgnoreCase(login)) {
                // force sysadmin authentication
                soWhat = super.onBeforeAuthenticate();

            } else {
                String redirectURL = AuthenticationSamlUtils.createSamlRequest(log, (HttpServletRequest) getRequest().getNativeRequest());
                // With an empty URL no redirect is set, and the method still returns true.
                if (StringUtils.isNotEmpty(redirectURL)) {
                    setRedirectUri(redirectURL);
                }
            }
            log.info("Passage par la classe " + this.getClass().getName());
        } catch (Exception e) {
            log.error("Erreur sur l'authentification : " + e);
            // Any failure, including one while building the SAML request, makes the method return
            // false.
            soWhat = false;
        }
        return soWhat;
    }

    @Override
    public void onDisconnect() {
        IPortalModule oPortalModule;
        try {
            oPortalModule = Modules.getPortalModule();
            IConfiguration oConfiguration = oPortalModule.getConfiguration();

            String isDebugEnabledString = oConfiguration.getStringProperty("saml.federation.debug");
            // Debug logging is on only when saml.federation.debug equals "true" in any letter
            // case; a missing or other value turns it off.
            boolean debug = StringUtils.isNotEmpty(isDebugEnabledString) && "true".equalsIgnoreCase(isDebugEnabledString);

            // The attribute holds whether the user captured in init was anonymous, or true when
            // init had no account.
            if (this.internalUserConnected != null) {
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
        // This call sits after the try/catch, so the base disconnect runs even when reading the
        // configuration or logging throws.
        super.onDisconnect();
    }
}

/*
 * Extends the SAML-aware authentication form so that a login can finish by redirecting to an
 * external URL carrying an SSO token. readyState runs the parent's setup, remembers the
 * SSORedirectUrl request parameter and focuses the username field. onAfterLogin uses the normal
 * redirect unless a URL was remembered. In that case it has the workplace module add SSO for the
 * logged-in user to that URL, redirects there and then forgets the URL. onPasswordLost sends the
 * user to the workplace profile's password page.
 */
package com.jallera.kit.ui.providers.forms;

import com.galtefen.easysite.ui.runtime.ContextHandler;
import com.galtefen.easysite.ui.servlets.EzsToken;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.InternalSiteExecutionContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.wellavan.workplace.sdk.modules.IWorkplaceModule;
import com.wellavan.workplace.sdk.modules.factory.WorkplaceModuleFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.turbine.services.security.UserAccount;

public class OverrideWorkplaceOverrideAuthenticationElementFormProvider extends
		OverrideAuthenticationElementFormProvider {
	
	public static final String SSO_REDIRECT_URL_PARAMETER_NAME = "SSORedirectUrl";
	
	/**
	 * Holds the URL between readyState and onAfterLogin; it is cleared after a redirect that used
	 * it.
	 */
	private String ssoRedirectUrl;

	public OverrideWorkplaceOverrideAuthenticationElementFormProvider(INavigateContext pNavigateCtx,
			AbstractDocument pDocument, CtlAbstractForm pContainer) {
		super(pNavigateCtx, pDocument, pContainer);
	}
	
	@Override
    public void readyState() {
        super.readyState();
        String ssoRedirectUrl = EzsToken.getSiteModule().getExecutionContext().getRequest().getParameter(SSO_REDIRECT_URL_PARAMETER_NAME);
        // An empty or missing parameter leaves any URL remembered earlier in place.
        if(StringUtils.isNotEmpty(ssoRedirectUrl)) {
        	this.ssoRedirectUrl = ssoRedirectUrl;
        }
        // This needs the form to contain a field named "fldUsername".
        this.getDocument().getAbstractFieldByName("fldUsername").getDefaultWidget().focus();
    }
	
	@Override
    protected void onAfterLogin(final ContextHandler contextHandler,
    		String redirectURL, final UserAccount userAccount) {
        if(StringUtils.isEmpty(this.ssoRedirectUrl)) {
        	super.onAfterLogin(contextHandler, redirectURL, userAccount);
        }else {
        	// The workplace module is closed by try-with-resources once the redirect is done,
        	// including when it throws.
        	try (IWorkplaceModule workplaceModule = WorkplaceModuleFactory.getWorkplaceModule()){
        		String ssoRedirectUrlWithToken = workplaceModule.addSSO(userAccount.getUser(), this.ssoRedirectUrl);
        		redirectURL = ssoRedirectUrlWithToken;
        		super.onAfterLogin(contextHandler, redirectURL, userAccount);
        		// The URL is cleared only after the parent's login handling returns, so later
        		// logins use the normal redirect; if that handling throws, the URL stays set.
        		this.ssoRedirectUrl = null;
        	}
        }
        
    }
	
    protected void onPasswordLost() {
        ContextHandler contextHandler = 
        		(ContextHandler) ((InternalSiteExecutionContext) EzsToken.getSiteModule().getExecutionContext()).getInternalContextHandler();
        // The target is the site's base URL plus its site URI plus
        // "/plugin:workplace.profile/getpassword".
        String redirectUrlWithToken = contextHandler.getExecutionContext().getBaseEasySiteUrl() + contextHandler.getExecutionContext().getSiteUri() + "/plugin:workplace.profile/getpassword";
        this.navigate("workplace", "passwordLost", redirectUrlWithToken);
    }

}

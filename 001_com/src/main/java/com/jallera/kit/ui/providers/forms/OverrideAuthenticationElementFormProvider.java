/*
 * Switches an authentication form between its parent's behavior and a SAML mode, chosen on each
 * call by whether the configuration value saml.federation.url is non-empty. In SAML mode
 * readyState uses the "anonymousSAML" template and keeps only a logout button, which is shown just
 * when a user is logged in. customRender puts a SAML login button in the "SAMLLink" entry, and
 * that button redirects to a request URL built from the current request. The logout button runs
 * onSamlLogout. It ends the JAAS session, logs in again through Turbine to get a replacement
 * account and stores that account's user in the session and authentication. It then moves to a
 * configured disconnect URL or reloads the page.
 */
package com.jallera.kit.ui.providers.forms;

import com.galtefen.easysite.components.sys.security.providers.forms.AuthenticationElementFormProvider;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdp.ui.core.CoreNavigator;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Controller;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.screens.ExternalScreen;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.utils.portal.PortalHelper;
import com.jallera.kit.utils.AuthenticationSamlUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.turbine.services.security.UserAccount;
import org.apache.turbine.util.RunData;

public class OverrideAuthenticationElementFormProvider extends AuthenticationElementFormProvider {

    /**
     * The logger is registered under the parent class and is handed to the SAML request builder.
     */
    private static final Logger LOG = Logger.getLogger(AuthenticationElementFormProvider.class);
	
	public OverrideAuthenticationElementFormProvider(INavigateContext context, AbstractDocument document, CtlAbstractForm container) {
		super(context, document, container);
	}
	
	/**
	 * Created with the instance and attached to the logout button on each SAML-mode readyState.
	 */
	private ActionListener samlLogoutButtonListener = new ActionListener() {

		@Override
		public void onClick(ActionEvent event) {
			onSamlLogout();
			
		}

	};
	
	@Override
    public void readyState() {
        
        // test stays true only when no SAML federation URL is configured, which selects the
        // parent's form behavior.
        boolean test = true;
        String samlURL = ConfigurationHelper.getString("saml.federation.url");
        if(StringUtils.isNotEmpty(samlURL)) {
        	test = false;
        }
        
        if(test) {
        	super.readyState();
        } else {
	    	
	    	this.abstractForm.setTemplate("anonymousSAML");
	    	
	        // Existing buttons are cleared so that in SAML mode the container holds at most the
	        // logout button.
	        this.abstractForm.getButtonsContainer().clear();
	        
	        CtlButton logoutButton = this.abstractForm.createButton("logout", new CtlLocalizedText("ezs.component.sys.security.authentication-form.logout"), false, samlLogoutButtonListener);
	        logoutButton.setStyle(2);
	        
	        // When nobody is logged in, the buttons container stays empty.
	        if (isLoggedIn()) {
	            this.abstractForm.getButtonsContainer().add(logoutButton);
	        }
	    	
        }
        	
    }
	
	@Override
	public void customRender(final String pName, final TemplateWriter pTemplateWriter) {
		
		String samlURL = ConfigurationHelper.getString("saml.federation.url");
        if(StringUtils.isNotEmpty(samlURL)) {
        	
        	// When a user is logged in in SAML mode, nothing is written to "SAMLLink" and the
        	// parent's rendering is not called either.
        	if (!isLoggedIn()) {
				
				CtlButton samlButton = new CtlButton("samlLogin", new CtlLocalizedText("LG_KIT_SAML_LOGIN_LABEL"));
				samlButton.addAdditionnalCssStyle("button-link");
				samlButton.addActionListener(new ActionListener() {

					@Override
					public void onClick(ActionEvent actionEvent) {
						
						// The SAML request URL is built at click time from the request current
						// then, not when the button is rendered.
						String url = AuthenticationSamlUtils.createSamlRequest(LOG, getNavigator().getRootNavigator().getExecutionContext().getRequest());
					
			    		try {
			    			getNavigator().getRootNavigator().getExecutionContext().getResponse().sendRedirect(url);
			    		} catch (Exception e) {
				    		getNavigator().processErrors(e, true);
				    	}
					}
				});
				
				
				pTemplateWriter.setEntry("SAMLLink",samlButton);
			}
        	
        } else {
        	
        	super.customRender(pName, pTemplateWriter);
        	
        }
		
	}
	
	protected void onSamlLogout() {
		
		final HttpServletRequest httpRequest = (HttpServletRequest) this.getNavigator().getExecutionContext().getRequest()
                .getNativeRequest();
		// The Turbine run data is read from the request attribute first and otherwise obtained
		// through PortalHelper.
		RunData runData = (RunData) httpRequest.getAttribute("rundata");
        if (runData == null) {
            runData = PortalHelper.getRunData(getNavigator());
        }
        final CoreNavigator coreNavigator = (CoreNavigator) this.getNavigator();
        // Session persistence is switched on for the logout and re-login steps and switched off
        // once they are done.
        coreNavigator.setSessionPersistent(true);
        if (runData != null) {
            JaasSecurityHandler.doLogout(httpRequest, runData);
        }
        // The account returned by this Turbine login supplies the user stored in the session
        // attribute and in the execution context's authentication below.
        UserAccount ret = JaasSecurityHandler.doTurbineLogin(runData);
        coreNavigator.setSessionPersistent(false);
        // The navigator is registered again with the session after the logout.
        Controller.setNavigator(this.getNavigator().getExecutionContext().getRequest().getSession(), coreNavigator);
        coreNavigator.getExecutionContext().getRequest().getSession()
                .setAttribute("com.galtefen.vdp.User", ret.getUser());
        coreNavigator.getExecutionContext().getAuthentication().setUser(ret.getUser());
        // Leftover error messages are removed from the session so they are not shown after logout.
        Navigator.getNavigator().getExecutionContext().getRequest().getSession().removeAttribute("ERROR_MESSAGES");
        
        String disconnectURL = ConfigurationHelper.getString("saml.disconnect.url");
        try {
	        // With no disconnect URL configured, the current page is reloaded instead of opening
	        // an external screen.
	        if(StringUtils.isNotEmpty(disconnectURL)) {
	        	this.getNavigator().setCurrentScreen(new ExternalScreen(disconnectURL));
	        } else {
	        	this.getNavigator().locationReload();
	        }
        } catch (Exception e) {
        	this.getNavigator().processErrors(e, true);
        }
        
	}
}

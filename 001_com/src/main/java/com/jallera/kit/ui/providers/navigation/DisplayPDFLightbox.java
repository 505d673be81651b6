/*
 * Shows a document URL in a lightbox: the constructor reads the url navigation parameter, and
 * render fills the PdfLightBoxDisplay.html template with it as the src entry, plus a localized
 * close button whose click closes the client.
 */
package com.jallera.kit.ui.providers.navigation;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.navigations.BaseNavigation;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;

public class DisplayPDFLightbox extends BaseNavigation{

    private final String url;

    public DisplayPDFLightbox(INavigateContext context) {
        super(context);
        url = (String) context.getParameterString("url");
    }

    @Override
    public IWritable render() throws RenderException {

        TemplateWriter tw = getTemplateWriter("PdfLightBoxDisplay.html");
        tw.setEntry("src", url);
        // The button label comes from the LG_CLOSE localized key, and its click listener calls
        // closeClient, so closing needs nothing else from the template.
        CtlButton closeButton = new CtlButton("closebutton", new CtlLocalizedText("LG_CLOSE"));
        closeButton.addActionListener(new ActionListener() {
            public void onClick(ActionEvent actionEvent) {
                closeClient();
            }
        });        
        tw.setEntry("closebutton", closeButton);
        return tw;
    }

}

/*
 * Renders a form field that offers a button to open the first attachment of another property of
 * the same document in a lightbox, or a message when there is none. init reads that property's
 * name from the template. render resolves the document's resource, fills the PdfLightBoxField.html
 * template and leaves the button to addButton. addButton builds an encoded download URL and a
 * click handler that navigates to the displaypdf lightbox part. The field holds no value:
 * updateControl and updateValue do nothing and isEmpty always returns false.
 */
package com.jallera.kit.ui.fields;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.document.fields.base.BaseField;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.template.TemplateFactory;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.jallera.sdk.commons.utils.EasysiteUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;

public class PdfLightboxField extends BaseField {
    private static final Logger LOG = Logger.getLogger(PdfLightboxField.class);

    private String sourceFieldName;

    @Override
    public void init(Element templateField) {
        // Name of the document property whose attachments are offered; render checks it against
        // the resource definition before reading it.
        this.sourceFieldName = templateField.getAttribute("source-field-name");
        super.init(templateField);
    }

    @Override
    public void updateControl() {

    }

    @Override
    public void updateValue() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public IWritable render() throws RenderException {
        IPortalModule portalModule = Modules.getPortalModule();
        IWorkflowModule workflowModule =  Modules.getWorkflowModule();

        TemplateWriter tw = null;
        Boolean displayPDFButton = false;
        try {

            IExecutionContext.IRequest request = getNavigator().getExecutionContext().getRequest();
            String startUrl = request.getScheme() + "://" + request.getServerName() + (80 == request.getServerPort() ? "" :
                    ":" + request.getServerPort()) + request.getContextPath();
            tw = getTemplateWriter("PdfLightBoxField.html");

            IResource resource = workflowModule.getResource(getField().getDocument());

            // A source property missing from the definition shows the no-source message naming it,
            // and displayPDFButton stays false.
            if (resource.getDefinition().getProperty(sourceFieldName) == null) {
                tw.setEntry("noPdfMessage", portalModule.getStaticString("LG_DISPLAY_PDF_NO_SOURCE_FIELD", sourceFieldName));
            } else {
                displayPDFButton = addButton(portalModule, tw, displayPDFButton, startUrl, resource);
            }

            // Inside EasySite, whether a button was built decides which of the button and the
            // no-element block is hidden; elsewhere the styles are fixed and the button entry is
            // overwritten with an empty string.
            if (EasysiteUtils.isIncludedInEasySite(getRootNavigator()))  {
                tw.setEntry("displayButton", displayPDFButton ? "" : "display:none");
                tw.setEntry("displayNoElement", displayPDFButton ? "display:none" : "");
            } else {
                tw.setEntry("displayButton", "");
                tw.setEntry("displayNoElement", "display:none");
                tw.setEntry("button", "");
            }
            TemplateFactory.clearCache();
        } catch (UnsupportedEncodingException | WorkflowModuleException e) {
            LOG.error(e);
        } finally {
            Modules.releaseModule(portalModule);
            Modules.releaseModule(workflowModule);
        }

        return tw;
    }

    // Add the lightbox button
    private Boolean addButton(IPortalModule portalModule, TemplateWriter tw, Boolean displayPDFButton, String startUrl,  IResource resource ) throws UnsupportedEncodingException {
        tw.setEntry("noPdfMessage", portalModule.getStaticString("LG_DISPLAY_PDF_NO_ATTACHMENT_FOUND"));

        // Unchecked cast of the property value; only the first attachment in iteration order is
        // used.
        Collection<IAttachment> attachments =  (Collection<IAttachment>) (resource.getValue(this.sourceFieldName));

        if  (!(attachments == null || attachments.isEmpty())) {
            // The protocol URI is Base64-encoded and then URL-encoded, because Base64 output can
            // contain +, / and =, which would otherwise alter the query parameter a.
            final String url = startUrl + "/navigation/displaypdf/get?a=" + URLEncoder.encode(new String(Base64.encodeBase64(attachments.iterator().next().getProtocolURI().getBytes())), "UTF-8");
            displayPDFButton = true;
            CtlButton ctlButton = new CtlButton("openlightboxpdf", new CtlLocalizedText("LG_DISPLAY_PDF_LIGHTBOX_BUTTON"));
            ctlButton.addActionListener(new ActionListener() {
                @Override
                public void onClick(ActionEvent actionEvent) {
                    // The URL is captured when render runs, so a click opens the attachment that
                    // was first at render time.
                    NavigateContext navigateContext = new NavigateContext("lightboxpdf", "displaypdf");
                    navigateContext.setPartName("lightbox");
                    navigateContext.setParameter("url", url);
                    Navigator.getNavigator().getCurrentNavigation().navigate(navigateContext);
                }
            });
            tw.setEntry("button", ctlButton);
        } else {
            tw.setEntry("button", "");
        }
        return displayPDFButton;
    }
}

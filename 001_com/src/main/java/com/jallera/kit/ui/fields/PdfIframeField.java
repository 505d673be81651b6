/*
 * A display-only field that shows, in an iframe, the first attachment of another field named by
 * "source-field-name". init reads the size and that name. render resolves the document's resource,
 * builds a download URL, and registers once a listener that refreshes this field whenever the
 * source field changes. The field never stores a value, so updateControl and updateValue do
 * nothing and isEmpty is always false.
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
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.template.TemplateFactory;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;

public class PdfIframeField extends BaseField {

	private static final Logger LOG = Logger.getLogger(PdfIframeField.class);
	private String height;
	private String width;
	private String sourceFieldName;
	private Boolean isChangeListenerBinded;

	@Override
	public void init(Element element) {
		IPortalModule portalModule = Modules.getPortalModule();
		this.height = element.getAttribute("height");
		this.width = element.getAttribute("width");
		this.sourceFieldName = element.getAttribute("source-field-name");

		// If either dimension is missing, both are replaced: height "400px" with no width becomes
		// 800px by 600px.
		if (StringUtils.isEmpty(height) || StringUtils.isEmpty(width)) {
			this.height = "800px";
			this.width = "600px";
		}
		this.isChangeListenerBinded = false;
		Modules.releaseModule(portalModule);
		super.init(element);
	}

	@Override
	public IWritable render() throws RenderException {
		IPortalModule portalModule = Modules.getPortalModule();
		IWorkflowModule workflowModule = Modules.getWorkflowModule();

		TemplateWriter tw = null;
		String url = "";
		Boolean displayPDF = false;
		try {
			final IExecutionContext.IRequest request = getNavigator().getExecutionContext().getRequest();
			final String startUrl = request.getScheme() + "://" + request.getServerName()
					+ (80 == request.getServerPort() ? "" : ":" + request.getServerPort()) + request.getContextPath();

			tw = getTemplateWriter("PdfIframeField.html");
			tw.setEntry("width", this.width);
			tw.setEntry("height", this.height);

			IResource resource = workflowModule.getResource(getField().getDocument());
			// An unknown source property gives a message naming it and no PDF URL.
			if (resource.getDefinition().getProperty(this.sourceFieldName) == null) {
				tw.setEntry("noPdfMessage",
						portalModule.getStaticString("LG_DISPLAY_PDF_NO_SOURCE_FIELD", this.sourceFieldName));
			} else {
				// The flag keeps repeated renders of one instance from adding more than one
				// listener to the source field.
				if (!isChangeListenerBinded) {
					isChangeListenerBinded = true;
					AbstractField sourceField = getField().getDocument().getAbstractFieldByName(sourceFieldName);
					sourceField.addChangeListener(new PDFChangeListener(this));
				}
				tw.setEntry("noPdfMessage", portalModule.getStaticString("LG_DISPLAY_PDF_NO_ATTACHMENT_FOUND"));
				@SuppressWarnings("unchecked")
				Collection<IAttachment> attachments = (Collection<IAttachment>) resource
						.getValue(this.sourceFieldName);
				if (attachments != null && !attachments.isEmpty()) {
					// A temporary upload gets no URL but still sets displayPDF, so the iframe
					// block is shown with an empty source.
					if (attachments.iterator().next() instanceof TempUploadFile) {
						LOG.error("TEMPUPLOADFILLLEEE");
					} else {
						// The first attachment's protocol URI is Base64-encoded and then
						// URL-encoded into the "a" query parameter of the display endpoint.
						url = startUrl
								+ "/navigation/displaypdf/get?a="
								+ URLEncoder.encode(
										new String(Base64.encodeBase64(attachments.iterator().next()
												.getProtocolURI().getBytes())), "UTF-8");
					}
					displayPDF = true;
				}
			}
			// Exactly one of the PDF block and the no-PDF message is hidden through these inline
			// styles.
			tw.setEntry("displayPdf", displayPDF ? "" : "display:none");
			tw.setEntry("displayNoElement", displayPDF ? "display:none" : "");
			tw.setEntry("src", url);
			tw.setEntry("uniqueId", String.valueOf(System.nanoTime()));
			TemplateFactory.clearCache();
		} catch (UnsupportedEncodingException | WorkflowModuleException e) {
			LOG.error(e);
			return tw;
		} finally {
			Modules.releaseModule(portalModule);
			Modules.releaseModule(workflowModule);
		}
		return tw;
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
	};

	/**
	 * Re-renders the PDF field whenever the source field changes, so a new attachment shows
	 * without reloading the form.
	 */
	protected class PDFChangeListener implements ChangeListener {

		private final PdfIframeField field;

		protected PDFChangeListener(PdfIframeField field) {
			this.field = field;
		}

		@Override
		public void onChange(ChangeEvent changeEvent) {
			this.field.refresh();
		}

	}

}

/* Stand-in for the host platform, which is not available here: writes a resource as XML and reads it
 * back. The form: <resource uri=".." name=".." definition=".." workflow=".."> with the field
 * values as com.galtefen.vdoc.connector.classes.CustomScreenUtils writes them, and one
 * <attachment field=".." name=".." path=".."/> for each attached file, written into the
 * attachments folder. Reading updates the resource of that URI, or creates one of the definition
 * (or workflow), then saves it. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.connector.classes.CustomScreenUtils;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessTransformer implements ITransformer {

	private final ProcessWorkflowModule module;

	public ProcessTransformer(ProcessWorkflowModule module) {
		this.module = module;
	}

	@Override
	public void resourceToXML(IResource resource, OutputStream output, File attachmentsFolder, boolean withHistory) {
		try {
			Document document = DomHelper.newDocument();
			Element root = DomHelper.addElement(document, "resource");
			root.setAttribute("uri", resource.getProtocolURI());
			root.setAttribute("name", resource.getName());
			root.setAttribute("definition", resource.getDefinition().getProtocolURI());
			if (resource instanceof ProcessWorkflowInstance) {
				root.setAttribute("workflow", ((ProcessWorkflowInstance) resource).getWorkflow().getProtocolURI());
			}
			Map<String, Object> values = new LinkedHashMap<>();
			for (AbstractField field : ((ProcessResource) resource).getDocument().getFields()) {
				if (field.getValue() instanceof Collection && !((Collection<?>) field.getValue()).isEmpty()
						&& ((Collection<?>) field.getValue()).iterator().next() instanceof IAttachment) {
					for (Object attachment : (Collection<?>) field.getValue()) {
						File file = new File(attachmentsFolder, ((IAttachment) attachment).getName());
						Files.write(file.toPath(), ((IAttachment) attachment).getContent());
						Element element = DomHelper.addElement(root, "attachment");
						element.setAttribute("field", field.getName());
						element.setAttribute("name", file.getName());
						element.setAttribute("path", file.getAbsolutePath());
					}
				}
				else {
					values.put(field.getName(), field.getValue());
				}
			}
			CustomScreenUtils.exportValuesToXml(root, values);
			output.write(DomHelper.getBytes(document));
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot write " + resource + " as XML: " + e.getMessage(), e);
		}
	}

	@Override
	public IResource xmlToResource(InputStream input) {
		try {
			Element root = DomReader.stdRead(input.readAllBytes()).getDocumentElement();
			IContext context = module.getSysadminContext();
			IResource resource = (IResource) module.getElementByProtocolURI(root.getAttribute("uri"));
			if (resource == null) {
				Object workflow = module.getElementByProtocolURI(root.getAttribute("workflow"));
				resource = workflow instanceof IWorkflow ? module.createWorkflowInstance(context, (IWorkflow) workflow, root.getAttribute("name"))
						: module.createStorageResource(context, (IResourceDefinition) module.getElementByProtocolURI(root.getAttribute("definition")),
								root.getAttribute("name"));
			}
			for (Map.Entry<String, Object> value : CustomScreenUtils.importValuesToXml(root).entrySet()) {
				resource.setValue(value.getKey(), value.getValue());
			}
			for (Element attachment : XMLUtils.selectChildNodes(root, "attachment")) {
				File file = new File(attachment.getAttribute("path"));
				if (file.exists()) {
					module.addAttachment(resource, attachment.getAttribute("field"), file);
				}
			}
			resource.save(context);
			return resource;
		}
		catch (IOException e) {
			throw new IllegalArgumentException("Cannot read the resource XML: " + e.getMessage(), e);
		}
	}
	private boolean includeAttachmentsContent;
	private boolean includeStorageResources;

	@Override
	public void setIncludeAttachmentsContent(boolean include) {
		this.includeAttachmentsContent = include;
	}

	@Override
	public void setIncludeStorageResources(boolean include) {
		this.includeStorageResources = include;
	}

	/**
	 * The resource as XML: its values, an attachment element per file (with its content in Base64
	 * when asked) and, when asked, a storageResource element with the values of each storage resource
	 * a field links.
	 */
	@Override
	public void resourceToXML(IResource resource, OutputStream output) throws IOException {
		Document document;
		try {
			document = DomHelper.newDocument();
		}
		catch (Exception e) {
			throw new IOException(e);
		}
		Element root = DomHelper.addElement(document, "resource");
		root.setAttribute("uri", resource.getProtocolURI());
		root.setAttribute("name", resource.getName());
		root.setAttribute("definition", resource.getDefinition().getProtocolURI());
		Map<String, Object> values = new LinkedHashMap<>();
		for (AbstractField field : ((ProcessResource) resource).getDocument().getFields()) {
			Collection<?> items = field.getValue() instanceof Collection ? (Collection<?>) field.getValue()
					: field.getValue() == null ? java.util.List.of() : java.util.List.of(field.getValue());
			if (!items.isEmpty() && items.iterator().next() instanceof IAttachment) {
				for (Object attachment : items) {
					Element element = DomHelper.addElement(root, "attachment");
					element.setAttribute("field", field.getName());
					element.setAttribute("name", ((IAttachment) attachment).getName());
					if (includeAttachmentsContent) {
						element.setTextContent(java.util.Base64.getEncoder().encodeToString(((IAttachment) attachment).getContent()));
					}
				}
				continue;
			}
			values.put(field.getName(), field.getValue());
			for (Object item : items) {
				if (includeStorageResources && item instanceof com.galtefen.vdoc.sdk.interfaces.IStorageResource) {
					Element element = DomHelper.addElement(root, "storageResource");
					element.setAttribute("field", field.getName());
					element.setAttribute("uri", ((IResource) item).getProtocolURI());
					Map<String, Object> linked = new LinkedHashMap<>();
					for (AbstractField linkedField : ((ProcessResource) item).getDocument().getFields()) {
						linked.put(linkedField.getName(), linkedField.getValue());
					}
					CustomScreenUtils.exportValuesToXml(element, linked);
				}
			}
		}
		CustomScreenUtils.exportValuesToXml(root, values);
		try {
			output.write(DomHelper.getBytes(document));
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IOException(e);
		}
	}

}

/* Stand-in for the host platform, which is not available here: a resource definition: the properties of a kind of resource, its form,
 * script, subscriptions and extension class. */
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.domain.Form;

import java.util.ArrayList;
import java.util.List;

public abstract class ResourceDefinition extends BaseDomain implements IResourceDefinition, com.galtefen.vdp.resource.classes.ITableCreation {

	private final Catalog catalog;
	private final List<IProperty> properties = new ArrayList<>();
	private Form form;
	private String extensionClass;
	private byte[] jscript = new byte[0];
	private byte[] subscriptions = new byte[0];

	protected ResourceDefinition(String name, Catalog catalog) {
		super("resourceDefinition", name);
		this.catalog = catalog;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public Property addProperty(Property property) {
		properties.add(property);
		unsaved(property.getName(), "a new property");
		return property;
	}

	@Override
	public Property getProperty(String name) {
		return (Property) properties.stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
	}

	@Override
	public List<IProperty> getProperties() {
		return properties;
	}

	@Override
	public Form getForm() {
		return form;
	}

	public void setForm(Form form) {
		this.form = form;
	}

	public String getExtensionClass() {
		return extensionClass;
	}

	public void setExtensionClass(String extensionClass) {
		this.extensionClass = extensionClass;
	}

	public byte[] getJscript() {
		return jscript;
	}

	public void setJscript(byte[] jscript) {
		this.jscript = jscript;
	}

	public byte[] getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(byte[] subscriptions) {
		this.subscriptions = subscriptions;
	}

	/** The project of the definition's catalog. */
	public com.galtefen.vdoc.project.domain.Project getProject() {
		return getCatalog().getProject();
	}

	/** True for the definition of the rows of a table field (internal to a document's definition). */
	public boolean isInternal() {
		return this instanceof TableResourceDefinition;
	}

	private byte[] referenceDef;

	/** The reference document of the definition (how its references are numbered), as XML bytes. */
	public void setReferenceDef(byte[] referenceDef) {
		this.referenceDef = referenceDef;
		unsaved("referenceDefinition", new String(referenceDef, java.nio.charset.StandardCharsets.UTF_8));
	}

	/** The element of the reference document: an empty reference element when the definition has none. */
	public org.w3c.dom.Element getReferenceDocument() throws java.io.IOException {
		try {
			if (referenceDef == null) {
				org.w3c.dom.Document document = com.galtefen.commons.xml.DomHelper.newDocument();
				return com.galtefen.commons.xml.DomHelper.addElement(document, "reference");
			}
			return com.galtefen.commons.xml.DomReader.stdRead(referenceDef).getDocumentElement();
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves the definition as the logged-on user. */
	public void save() {
		save(com.galtefen.vdoc.sdk.Modules.getWorkflowModule().getLoggedOnUserContext());
	}
}

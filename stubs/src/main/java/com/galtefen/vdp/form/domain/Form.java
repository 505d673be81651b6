/* Stand-in for the host platform, which is not available here: a form: its design, kept as XML (sections, tables, lines, cells and
 * components, see com.galtefen.vdoc.sdk.ui.designer.impl.DesignForm). */
package com.galtefen.vdp.form.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IForm;

import java.nio.charset.StandardCharsets;

public class Form extends BaseDomain implements IForm {

	private final Object owner;
	private byte[] currentXml;
	private String extensionClass;

	public Form(String name, Object owner, String design) {
		super("form", name);
		this.owner = owner;
		this.currentXml = design.getBytes(StandardCharsets.UTF_8);
	}

	/** The resource definition, task or action the form belongs to. */
	@Override
	public com.galtefen.vdoc.sdk.supports.IProtocolSupport getParentContext() {
		return owner instanceof com.galtefen.vdoc.sdk.supports.IProtocolSupport ? (com.galtefen.vdoc.sdk.supports.IProtocolSupport) owner : null;
	}

	/** The workflow the form belongs to (through its task or action, or as the form of its definition), or null. */
	public com.galtefen.vdp.workflow.domain.Workflow getWorkflow() {
		Object current = owner instanceof com.galtefen.vdp.graph.domain.TransitionInlet ? ((com.galtefen.vdp.graph.domain.TransitionInlet) owner).getTask() : owner;
		if (current instanceof com.galtefen.vdp.graph.domain.Task) {
			return ((com.galtefen.vdp.graph.domain.Task) current).getWorkflow();
		}
		if (current instanceof com.galtefen.vdp.resource.domain.ProcessResourceDefinition) {
			// The main form of a workflow belongs to the workflow's definition.
			Object definition = current;
			return standin.Store.get().first(com.galtefen.vdp.workflow.domain.Workflow.class, workflow -> workflow.getResourceDefinition() == definition);
		}
		return current instanceof com.galtefen.vdp.workflow.domain.Workflow ? (com.galtefen.vdp.workflow.domain.Workflow) current : null;
	}

	@Override
	public Form getNativeObject() {
		return this;
	}

	public Object getOwner() {
		return owner;
	}

	@Override
	public byte[] getCurrentXml() {
		return currentXml;
	}

	public void setCurrentXml(byte[] currentXml) {
		this.currentXml = currentXml;
	}

	public String getExtensionClass() {
		return extensionClass;
	}

	public void setExtensionClass(String extensionClass) {
		this.extensionClass = extensionClass;
	}
}

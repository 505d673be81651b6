/* Stand-in for the host platform, which is not available here: base of the treatment connectors (automatic tasks). The host hands in the settings, calls init() then execute() on the instance's task. */
package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.ITreatmentDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

import java.io.Serializable;

import org.w3c.dom.Element;

public abstract class BaseTreatmentConnector<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private ITreatmentDefinition treatmentDefinition;
	private String language;

	/** Hands in what the host hands: the settings and the language. */
	public void setUp(ITreatmentDefinition treatmentDefinition, String language) {
		this.treatmentDefinition = treatmentDefinition;
		this.language = language;
	}

	private IWorkflowInstance workflowInstance;

	/** Hands in the instance the treatment runs on. */
	public void setWorkflowInstance(IWorkflowInstance workflowInstance) {
		this.workflowInstance = workflowInstance;
	}

	/** The instance the treatment runs on. */
	public com.galtefen.vdoc.sdk.interfaces.IResource getResource() {
		return workflowInstance;
	}

	/**
	 * The text with each ${name} replaced by the text of the resource's value of that field (a named
	 * element by its name, a date as yyyy-MM-dd, nothing for null).
	 */
	public String evaluateExpressions(String text, IContext context, com.galtefen.vdoc.sdk.interfaces.IResource resource) {
		return BaseServiceConnector.replaceExpressions(text, resource);
	}

	public void init() {
	}

	public abstract int execute(IContext context, IWorkflowInstance workflowInstance, ITaskInstance taskInstance, Element treatmentConfiguration) throws Exception;

	public ITreatmentDefinition getTreatmentDefinition() {
		return treatmentDefinition;
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}
	public com.galtefen.vdoc.sdk.modules.IDirectoryModule getDirectoryModule() {
		return Modules.getDirectoryModule();
	}


	public String getLanguage() {
		return language;
	}

	public String getStaticString(String key) {
		return Modules.getWorkflowModule().getStaticString(key);
	}

	public String getStaticString(String key, String... arguments) {
		return Modules.getWorkflowModule().getStaticString(key, (Object[]) arguments);
	}
}

/* Stand-in for the host platform, which is not available here: base of the service connectors. The host hands in the settings and the resource, calls init() then execute(); outputs and parameters are kept for the host to read. */
package com.galtefen.vdoc.sdk.connectors;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IServiceDefinition;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IProjectModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IConnectorParentContextSupport;
import com.galtefen.vdp.resource.classes.ITableCreation;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class BaseServiceConnector<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Values a service hands back to the process, by name. */
	public static class ServiceOutputs extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		public void addOutput(String name, Object value) {
			put(name, value);
		}
	}

	/** Values a service hands back later. */
	public static class ServiceAsynchronousOutputs extends ServiceOutputs {
		private static final long serialVersionUID = 1L;
	}

	/** Values handed to the service, by name. */
	public static class ServiceInputs extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;
	}

	private IServiceDefinition serviceDefinition;
	private IResource resource;
	private IConnectorParentContextSupport parentContext;
	private String language;
	private final ServiceOutputs outputs = new ServiceOutputs();
	private final ServiceAsynchronousOutputs asynchronousOutputs = new ServiceAsynchronousOutputs();
	private final ServiceInputs inputs = new ServiceInputs();
	private final Map<String, Object> parameters = new LinkedHashMap<>();

	/** Hands in what the host hands: the settings, the resource, the element the service is set on and the language. */
	public void setUp(IServiceDefinition serviceDefinition, IResource resource, IConnectorParentContextSupport parentContext, String language) {
		this.serviceDefinition = serviceDefinition;
		this.resource = resource;
		this.parentContext = parentContext;
		this.language = language;
	}

	public void init() {
	}

	public abstract int execute(IContext context, int eventType, String eventName, Element customElement) throws Exception;

	public IServiceDefinition getServiceDefinition() {
		return serviceDefinition;
	}

	/** The logger of the services. */
	protected static final com.galtefen.vdoc.sdk.utils.Logger LOGGER = com.galtefen.vdoc.sdk.utils.Logger.getLogger(BaseServiceConnector.class);

	/** The connection definition the service is set up with, or null. */
	@SuppressWarnings("unchecked")
	public com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition<T> getConnectionDefinition() {
		return serviceDefinition instanceof com.galtefen.vdoc.connector.domain.ServiceConnector
				? (com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition<T>) ((com.galtefen.vdoc.connector.domain.ServiceConnector) serviceDefinition).getConnectionDefinition() : null;
	}

	/**
	 * The text with each ${name} replaced by the text of the resource's value of that field (a named
	 * element by its name, a date as yyyy-MM-dd, nothing for null).
	 */
	public String evaluateExpressions(String text, IContext context, IResource resource) {
		return replaceExpressions(text, resource);
	}

	/** The text with each ${name} replaced by the text of the resource's value of that field; treatments share it. */
	static String replaceExpressions(String text, IResource resource) {
		if (text == null) {
			return null;
		}
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\$\\{([^}]*)\\}").matcher(text);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			Object value = resource == null ? null : resource.getValue(matcher.group(1).trim());
			String written = value == null ? "" : value instanceof java.util.Date ? new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) value)
					: value instanceof com.galtefen.vdoc.sdk.interfaces.IElement ? ((com.galtefen.vdoc.sdk.interfaces.IElement) value).getName() : value.toString();
			matcher.appendReplacement(result, java.util.regex.Matcher.quoteReplacement(written));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	public IResource getResource() {
		return resource;
	}

	public ServiceOutputs getServiceOutputs() {
		return outputs;
	}

	public ServiceAsynchronousOutputs getServiceAsynchronousOutputs() {
		return asynchronousOutputs;
	}

	public ServiceInputs getServiceInputs() {
		return inputs;
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	/** The parameters added, for the host. */
	public Map<String, Object> getParameters() {
		return parameters;
	}

	public String getStaticString(String key) {
		return Modules.getWorkflowModule().getStaticString(key);
	}

	public String getStaticString(String key, String... arguments) {
		return Modules.getWorkflowModule().getStaticString(key, (Object[]) arguments);
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public IDirectoryModule getDirectoryModule() {
		return Modules.getDirectoryModule();
	}

	public IPortalModule getPortalModule() {
		return Modules.getPortalModule();
	}

	public IProjectModule getProjectModule() {
		return Modules.getProjectModule();
	}

	public IConnectorParentContextSupport getParentContext() {
		return parentContext;
	}

	public IConnectorParentContextSupport getAlternateParentContext() {
		return parentContext;
	}

	public String getLanguage() {
		return language;
	}

	public ITableCreation getTableCreation() {
		return null;
	}
}

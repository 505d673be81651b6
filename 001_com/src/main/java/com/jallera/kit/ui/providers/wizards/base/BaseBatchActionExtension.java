package com.jallera.kit.ui.providers.wizards.base;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IProjectModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds what every batch action needs: the configuration, the target resource, the action
 * parameters, a prefix for configuration keys, the report level and the SDK modules. Subclasses
 * only supply onExecute.
 */
public abstract class BaseBatchActionExtension {

	/**
	 * One logger per instance, created for the class being built.
	 */
	protected Logger LOGGER;

	private IConfiguration configuration;
	private IResource resource;

	private Map<String, String> parameters;
	private String configurationPrefix;
	private int reportLevel;

	private IPortalModule portalModule = null;
	private IDirectoryModule directoryModule = null;
	private IProjectModule projectModule = null;
	private IWorkflowModule workflowModule = null;

	/**
	 * Basic constructor
	 * 
	 * @param configuration
	 * @param resource
	 * @param parameters
	 * @param configurationPrefix
	 * @param reportLevel
	 */
	public BaseBatchActionExtension(IConfiguration configuration, IResource resource,
			Map<String, String> parameters, String configurationPrefix, int reportLevel) {

		// Creating the logger for the current class
		LOGGER = Logger.getLogger(this.getClass());

		// Assigning values to the local variables
		this.configuration = configuration;
		this.resource = resource;
		this.parameters = parameters;
		this.configurationPrefix = configurationPrefix;
		this.reportLevel = reportLevel;

		// Loading the various modules available in the SDK
		this.portalModule = Modules.getPortalModule();
		this.directoryModule = Modules.getDirectoryModule();
		this.projectModule = Modules.getProjectModule();
		this.workflowModule = Modules.getWorkflowModule();
	}

	/*##########################################################################
	 * Accessors methods
	 *########################################################################*/
	public IConfiguration getConfiguration() {
		return this.configuration;
	}
	public IResource getResource() {
		return this.resource;
	}
	public Map<String, String> getParameters() {
		return this.parameters;
	}
	public String getConfigurationPrefix() {
		return this.configurationPrefix;
	}
	public int getReportLevel() {
		return this.reportLevel;
	}
	public IWorkflowModule getWorkflowModule() {
		return this.workflowModule;
	}
	/**
	 * The portal, directory and project modules are reachable only from subclasses, and final so a
	 * subclass cannot swap them.
	 */
	protected final IPortalModule getPortalModule() {
		return this.portalModule;
	}
	protected final IDirectoryModule getDirectoryModule() {
		return this.directoryModule;
	}
	protected final IProjectModule getProjectModule() {
		return this.projectModule;
	}

	/**
	 * This method has to be implemented in a subclass to perform the desired actions
	 * on the current resource.
	 * 
	 * @param context
	 * @param fields
	 * @return the report level
	 */
	public abstract int onExecute(IContext context, Map<String, Object> fields);

	/**
	 * Simple interface to store the different available reporting levels
	 */
	public interface IBatchReport extends Serializable {
		public static final int HIGH = 0;
		public static final int MIDDLE = 1;
		public static final int LOW = 2;
	}
}

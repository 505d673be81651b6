package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;

import org.apache.commons.lang.Validate;

/**
 * WorkflowModule configuration tools.
 */
public class ConfigurationUtils {
	private static final Logger LOGGER = Logger.getLogger(ConfigurationUtils.class);

	/**
	 * Get a fieldName from configuration file.
	 * 
	 * @param configuration
	 *            current SDK configuration environment
	 * @param workflowInstance
	 *            current workflow instance
	 * @param configurationKey
	 *            the configuration parameter key name
	 * @param defaultValue
	 *            the default value associated to configurationKey parameter
	 * @return the field name related to configuration (fieldName)
	 * @throws IllegalArgumentException
	 *             if configurationKey is not defined in the configuration file
	 *             and not defaultValue is provided.
	 * @throws SDKException
	 *             if field does not exist.
	 */
	public static String getAndCheckFieldName(final IConfiguration configuration, final IWorkflowInstance workflowInstance, final String configurationKey, final String defaultValue) {
		// An empty configured value falls back to defaultValue.
		final String configurationValue = ConfigurationUtils.getStringUserProperty(configuration, configurationKey, defaultValue);
		// Throws IllegalArgumentException when both the configured value and the default are null
		// or empty.
		Validate.notEmpty(configurationValue, "'" + configurationKey + "' should not be null!");

		// The configured value is used as a field name that must exist on the workflow instance.
		if (!workflowInstance.exists(configurationValue)) {
			final String errorMessage = "The '" + configurationValue + "' field does not exist!";
			LOGGER.error(errorMessage);
			throw new SDKException(errorMessage);
		}

		return configurationValue;
	}

	/**
	 * Get the try configuration value or the default value if the
	 * configuration key is not set or an empty string.
	 * 
	 * @param configuration
	 *            current SDK configuration environment
	 * @param configurationKey
	 *            the configuration parameter key name
	 * @param defaultValue
	 *            the default value associated to configurationKey parameter if
	 *            the value is not set
	 * @return the configuration value if set or not empty or the default value
	 */
	public static String getStringUserProperty(final IConfiguration configuration, final String configurationKey, final String defaultValue) {
		String configurationValue = configuration.getStringUserProperty(configurationKey, defaultValue);

		// An empty string is treated like an unset key, so the default wins. The default itself
		// may be null.
		if (StringUtils.isEmpty(configurationValue)) {
			configurationValue = defaultValue;
		}

		return configurationValue;
	}
	
	/**
	 * Get the try configuration value or the default value if the
	 * configuration key is not set.
	 * 
	 * @param configuration
	 *            current SDK configuration environment
	 * @param configurationKey
	 *            the configuration parameter key name
	 * @param defaultValue
	 *            the default value associated to configurationKey parameter if
	 *            the value is not set
	 * @return the configuration value if set or not empty or the default value
	 */
	public static int getIntegerUserProperty(final IConfiguration configuration, final String configurationKey, final int defaultValue) {
		int configurationValue = configuration.getIntegerUserProperty(configurationKey, defaultValue);

		// 0 and -1 are treated as unset and can never be returned unless they are the default. For
		// example, a configured 0 with default 10 gives 10.
		if (configurationValue == 0 || configurationValue == -1) {
			configurationValue = defaultValue;
		}

		return configurationValue;
	}
}

/*
 * Copies values from one resource to another, using configuration properties read under a
 * caller-given key prefix. The entries "<key>.fields-to-exclude", "<key>.fields-to-copy" and
 * "<key>.fields-mapping" are read from the catalog configuration and parsed. The exclusion list
 * and the copy list are mutually exclusive, and a non-empty exclusion list wins. A field mapping,
 * when present, is applied in a second copy after the first one. The actual copying is delegated
 * to ResourceUtils.copyResource overloads.
 */
package com.jallera.kit.services;

import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.resource.domain.Property;
import com.jallera.sdk.commons.utils.ConfigurationUtils;
import com.jallera.sdk.commons.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ResourceCopyService {
	
	private final static Logger LOG = Logger.getLogger(ResourceCopyService.class);
	
	public static String RESOURCECOPY_BEHAVIOR_PREFIX = "vdoc.kit.behaviors.resourcecopy.";
	
	/**
	 * Example: fields-to-copy "a;*" with propertiesNames null contains "*", so the list is
	 * replaced by getDefaultPropertyNames of the source definition. With propertiesNames
	 * ["x","y"], it becomes that list instead. When both configuration lists are empty, only the
	 * mapping, if any, is copied.
	 */
	public static void copyResource(IWorkflowModule module, IContext context, ICatalog catalog, String confKey, IResource resourceFrom, IResource resourceTo, List<String> propertiesNames) throws WorkflowModuleException {
		List<String> propertiesToCopy = null;
		List<String> propertiesToExclude = null;
		Map<String, String> fieldsMapping = null;
		
		IConfiguration conf = catalog.getConfiguration();
		String excludePropertyName = conf.getStringUserProperty(confKey + ".fields-to-exclude");
		String copyPropertyName = conf.getStringUserProperty(confKey + ".fields-to-copy");
		String fieldsMappingPropertyName = conf.getStringUserProperty(confKey + ".fields-mapping");
		if (StringUtils.isNotEmpty(fieldsMappingPropertyName)) {
			// The mapping string is converted by ConfigurationUtils.asMap with ";" and the
			// regex-escaped "|" as separators.
			fieldsMapping = ConfigurationUtils.asMap(fieldsMappingPropertyName, ";", "\\|");
		}
		if (StringUtils.isNotEmpty(excludePropertyName)) {
			// String.split drops trailing empty tokens, so "a;b;" yields [a, b], but "a;;b" keeps
			// an empty name between them.
			String[] propertiesToExcludeArray = excludePropertyName.split(";");
			propertiesToExclude = Arrays.asList(propertiesToExcludeArray);
		}
		else if (StringUtils.isNotEmpty(copyPropertyName)) {
			String[] propertiesToCopyArray = copyPropertyName.split(";");
			propertiesToCopy = Arrays.asList(propertiesToCopyArray);
			
			if (propertiesToCopy.contains("*")) {
				if (propertiesNames == null || propertiesNames.isEmpty()) {
					propertiesToCopy = getDefaultPropertyNames(resourceFrom.getDefinition().getProperties());
				}
				else {
					propertiesToCopy = propertiesNames;
				}
			}
		}
		
		// The exclusion list is passed with Boolean.TRUE, while the copy list uses the overload
		// without that flag.
		if (propertiesToExclude != null && !propertiesToExclude.isEmpty()) {
			ResourceUtils.copyResource(module, context, resourceFrom, resourceTo, propertiesToExclude, Boolean.TRUE);
		}
		else if (propertiesToCopy != null && !propertiesToCopy.isEmpty()) {
			ResourceUtils.copyResource(module, context, resourceFrom, resourceTo, propertiesToCopy);
		}
		
		if (fieldsMapping != null && !fieldsMapping.isEmpty()) {
			ResourceUtils.copyResource(module, context, resourceFrom, resourceTo, fieldsMapping);
		}
	}

	/**
	 * Same as the full overload with no explicit property names, so a "*" in the copy list always
	 * expands to the default property names.
	 */
	public static void copyResource(IWorkflowModule module, IContext context, ICatalog catalog, String confKey, IResource resourceFrom, IResource resourceTo) throws WorkflowModuleException {
		copyResource(module, context, catalog, confKey, resourceFrom, resourceTo, null);
	}
	
	/**
	 * Keeps only properties that have no operator role and are not system properties, then adds
	 * "sys_Title". Each remove deletes only the first matching name, so a name listed twice would
	 * stay once.
	 */
	private static List<String> getDefaultPropertyNames(Collection<IProperty> properties) {
		List<String> propertiesNames = new ArrayList<String>();
		
		for (IProperty property : properties) {
			if (((Property)property).getOperatorRole() == null && !((Property)property).isSystem()) {
				propertiesNames.add(property.getName());
			}
		}
		propertiesNames.add("sys_Title");
		propertiesNames.remove("DocumentState");
		propertiesNames.remove("ProcessState");
		
		return propertiesNames;
	}

}

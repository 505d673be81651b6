/*
 * Adjusts form-component configuration during packaging, with two branches chosen by the product's
 * commercial version. On a version in the fixed compatible list, it only swaps a global kit file
 * and returns. Otherwise it deletes a studio stylesheet. Then, for every task parameter, it treats
 * the key as a configuration property name and removes from that property's string array the
 * entries that match each wildcard component name in the value.
 */
package com.jallera.kit.packaging;

import com.galtefen.vdoc.core.EJBConstants;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.services.InstallServiceBean;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class FormComponentsExclusion extends BaseTaskExtension {
	
	private static final Logger	LOG					= Logger.getLogger(FormComponentsExclusion.class);
    
	public static final String SEPARATOR			= ";";

	@Override
	protected void execute(Map<String, String> p_parameters) throws Exception {
        
		ArrayList<String> compatibleVersions = new ArrayList<String>();
		compatibleVersions.add("15.2.0");
		compatibleVersions.add("15.2.1");
		compatibleVersions.add("15.2.2");
		compatibleVersions.add("15.2.3");
		compatibleVersions.add("15.2.4");
		compatibleVersions.add("15.2.5");
		compatibleVersions.add("15.2.6");
		compatibleVersions.add("15.3");
		compatibleVersions.add("15.3.0");
		
		String productVersion = InstallServiceBean.getProductCommercialVersion();
		
		// The version must equal a list entry exactly; any other value, including null, falls
		// through to the configuration branch.
		if (compatibleVersions.contains(productVersion)) {
			File oldGlobalFile = new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "resources" + File.separator + "vdoc.kit-global-until15.3.0.xml"));
			if (oldGlobalFile.exists()) {
				File globalFile = new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "global" + File.separator + "vdoc.kit-global.xml"));
				// The old file replaces the current one only when both exist; if the current file
				// is missing, nothing is moved.
				if (globalFile.exists()) {
					globalFile.delete();
					oldGlobalFile.renameTo(new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "global" + File.separator + "vdoc.kit-global.xml")));
				}
			}
			return;
		}
		
		File cssfile = new File(PathUtils.canonicalize(EJBConstants.WAR_FOLDER + File.separator + "studio" + File.separator + "skin" + File.separator + "css" + File.separator + "z-form.css"));
		if (cssfile.exists()) {
			cssfile.delete();
		}
		
		// this iteration will parse the parameters (parameter name is the vdoc configuration property name to parse and the value is the list of components that should not be part of the interface)
		for (Map.Entry parameter : p_parameters.entrySet() ) {
			Collection<String> componentNames = new ArrayList<String>();
			if (StringUtils.isNotEmpty(p_parameters.get(parameter.getKey()))) {
				componentNames = Arrays.asList(p_parameters.get(parameter.getKey()).split(FormComponentsExclusion.SEPARATOR));
			}
			
			for (String componentName : componentNames ) {
				// Only names ending in ".*" take effect; others are ignored. For "form.*" the
				// prefix is "form", so "formText" and "form.date" are both dropped.
				if (componentName.endsWith(".*")) {
					String prefix = componentName.substring(0, componentName.lastIndexOf(".*"));
					
					String[] strings = ConfigurationHelper.getStringArray((String) parameter.getKey());
					ArrayList<String> keepKeys = new ArrayList<String>();
					for (int i=0; i<strings.length; i++) {
						if (!strings[i].startsWith(prefix)) {
							keepKeys.add(strings[i]);
						}
					}
					
					// When every entry matches the prefix, keepKeys is empty and the property is
					// left unchanged.
					if (!keepKeys.isEmpty()) {
						String[] array = new String[keepKeys.size()];
						array = keepKeys.toArray(array);
						ConfigurationHelper.getConfiguration().setProperty((String) parameter.getKey(), array);
					}		
				}
			}
		}
	}
    
}

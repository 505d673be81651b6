/*
 * Runs as a packaging task in one of two modes, chosen by the running product version. When the
 * version is in the fixed list, it only swaps the global kit XML file for the copy kept under
 * resources, then stops. Otherwise it deletes the form stylesheet and handles each parameter in
 * turn. The key is read as a configuration property name and the value as a semicolon-separated
 * list of patterns. Each pattern ending in ".*" removes from that property every entry that starts
 * with the pattern's prefix.
 */
package com.jallera.kit.packaging;

import com.galtefen.vdoc.core.EJBConstants;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.sdk.interfaces.versions.IVersion;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * This extension removes the removed form components in properties
 */
public class FormComponentsExclusion extends BaseTaskExtension {

    private static final Logger LOG = Logger.getLogger(FormComponentsExclusion.class);
    /**
     * Separates the patterns inside one parameter value, as in "a.*;b.*".
     */
    public static final String SEPARATOR = ";";

    protected void execute(Map<String, String> parameters) throws Exception {

        // versions on which only the global file is restored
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


        IVersion version = getPortalModule().getConfiguration().getProductVersion();
        // Built as major.minor.update, so version 15.2 with update 4 gives "15.2.4", which is an
        // entry of the list above.
        String productVersion = version.getMajor() + "." + version.getMinor() + "." + version.getUpdate();

        if (compatibleVersions.contains(productVersion)) {
            final File globalFile = new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "global" + File.separator + "vdoc.kit-global.xml"));
            // As the global file exists, we replace it with the backup one compatible up to version 15.3.0.
            if (globalFile.exists()) {
                final File oldGlobalFile = new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "resources" + File.separator + "vdoc.kit-global-until15.3.0.xml"));
                // The swap happens only when both files exist: the current global file is deleted
                // and the resources copy is renamed into its place, so that copy is moved rather
                // than kept. If the resources copy is missing, the global file is left as it is.
                if (oldGlobalFile.exists()) {
                    globalFile.delete();
                    oldGlobalFile.renameTo(new File(PathUtils.canonicalize(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER + File.separator + "global" + File.separator + "vdoc.kit-global.xml")));
                }
            }
            // In this mode neither the stylesheet nor any configuration property is touched.
            return;
        }

        final File cssfile = new File(PathUtils.canonicalize(EJBConstants.WAR_FOLDER + File.separator + "studio" + File.separator + "skin" + File.separator + "css" + File.separator + "z-form.css"));
        if (cssfile.exists()) {
            cssfile.delete();
        }

        // remove the 'removed' components
        for (Map.Entry parameter : parameters.entrySet()) {

            Collection<String> componentNames = new ArrayList<String>();

            // A missing or empty value keeps the empty list, so that key removes nothing.
            if (StringUtils.isNotEmpty(parameters.get(parameter.getKey()))) {
                componentNames = Arrays.asList(parameters.get(parameter.getKey()).split(SEPARATOR));
            }

            for (String componentName : componentNames) {
                // remove the components matching the prefix
                if (componentName.endsWith(".*")) {
                    // For "foo.bar.*" the prefix is "foo.bar", so entries such as "foo.barX" and
                    // "foo.bar.baz" are both dropped.
                    final String prefix = componentName.substring(0, componentName.lastIndexOf(".*"));
                    final String[] strings = ConfigurationHelper.getStringArray((String) parameter.getKey());
                    final ArrayList<String> keepKeys = new ArrayList<String>();
                    for (int i = 0; i < strings.length; i++) {
                        final String keyToCheck = strings[i];
                        if (!keyToCheck.startsWith(prefix)) {
                            keepKeys.add(strings[i]);
                        }
                    }
                    // The property is rewritten with the kept entries only. When every entry
                    // matches the prefix, nothing is kept and the property keeps its old value.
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

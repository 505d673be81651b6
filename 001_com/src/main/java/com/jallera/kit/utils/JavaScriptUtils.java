package com.jallera.kit.utils;

import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;

public class JavaScriptUtils {

    /**
     * Adds a script to the current root navigator that reloads the page after load.
     */
    public static void callReload() {
        RootNavigator rootNavigator = Navigator.getNavigator().getRootNavigator();

        // An EASYSITE container whose type is not 8 uses the backurl script. Every other container
        // does a plain forced reload. buildReload uses the same test.
        if (rootNavigator.getContainerFamily() == Constants.ContainerFamily.EASYSITE && rootNavigator.getContainerType() != 8) {

            // Trick to refresh the context
            Navigator.getNavigator().getRootNavigator()
                    .addRenderScriptAfterLoad("var lh = location.href;var dr = document.referrer;var url = '';if ( (lh.indexOf('backurl=') >= 0) ) {url = lh;} else if ( (lh.indexOf('?') >= 0) ) {url = lh + '&backurl=' + dr;} else {url = lh + '?backurl=' + dr;} location.replace(url);");
        } else {
            // For Full client simply reload the page
            Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("location.reload(true);");
        }
    }

    /**
     * Builds a 'reload' javascript string.
     * 
     */
    public static String buildReload() {
        RootNavigator rootNavigator = Navigator.getNavigator().getRootNavigator();

        // Keep in step with callReload. This returns the same scripts as a "javascript:" URL
        // instead of queueing them.
        if (rootNavigator.getContainerFamily() == Constants.ContainerFamily.EASYSITE && rootNavigator.getContainerType() != 8) {

            // Trick to refresh the context
            return "javascript:var lh = location.href;var dr = document.referrer;var url = '';if ( (lh.indexOf('backurl=') >= 0) ) {url = lh;} else if ( (lh.indexOf('?') >= 0) ) {url = lh + '&backurl=' + dr;} else {url = lh + '?backurl=' + dr;} location.replace(url);";
        } else {
            // For Full client simply reload the page
            return "javascript:location.reload(true);";
        }
    }

}

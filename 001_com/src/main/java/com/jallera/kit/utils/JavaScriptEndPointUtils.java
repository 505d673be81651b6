/*
 * Builds a "javascript:" string that fires the form button matching an event name. When no
 * matching button is found, it returns the page-reload script from JavaScriptUtils.buildReload
 * instead. A "close" event is looked up among the top buttons only and can be preceded by an alert
 * showing a message. Any other event is tried first as a bottom button, then as a top button.
 * Failing both, it is tried as an action of the current task, whose label is then used as the
 * button name.
 */
package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Extra utilities to return the correct javascript endpoint to use for Actions and Close events.
 */
public class JavaScriptEndPointUtils {

    private static final Logger LOG = Logger.getLogger(JavaScriptEndPointUtils.class);

    /**
     * The LOG parameter hides the class field of the same name, so JSON errors are written to the
     * caller's logger.
     */
    public static String processEvent(Logger LOG, IWorkflowInstance workflowInstance, IContext context, IResourceController resourceController, String eventName, JSONObject eventParam) {

        if ("close".equals(eventName)) {
            String javaScriptCode = "javascript:";
            if (eventParam != null) {
                String message = null;
                try {
                    // If the "message" key is missing, getString throws. The error is logged,
                    // message stays null, and no alert is added.
                    message = eventParam.getString("message");
                } catch (JSONException e) {
                    LOG.error(e);
                }
                if (StringUtils.isNotEmpty(message)) {
                    // Escape the message so it stays inside the JavaScript string literal
                    message = message.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
                    // For example, the message Say "hi" produces alert("Say \"hi\"");.
                    javaScriptCode += "alert(\"" + message + "\");";
                }
            }
            // "close" is looked up among the top buttons only. If no such button exists, the
            // default reload is returned.
            CtlButton closeButton = resourceController.getTopButton(eventName);
            // With no close button, the reload script is returned and any alert built above is
            // dropped.
            if (closeButton == null) {
                return JavaScriptUtils.buildReload();
            }
            String buttonJSCode = closeButton.buildFireMessage(closeButton.getUserId(), String.valueOf(1));
            // The button script's own "javascript:" prefix is cut off by its length, so it can
            // follow the alert in a single script. This relies on the returned code starting with
            // that prefix.
            javaScriptCode += buttonJSCode.substring("javascript:".length());

            return javaScriptCode;
        } else {
            // Check Bottom buttons
            CtlButton button = resourceController.getBottomButton(eventName);
            if (button == null) {
                button = resourceController.getTopButton(eventName);
            }
            if (button != null) {
                return button.buildFireMessage(button.getUserId(), String.valueOf(1));
            }
            // check Actions/Routing buttons
            IAction action = null;
            // With no current task instance, no action lookup happens and the code falls through
            // to the reload.
            ITaskInstance taskInstance = workflowInstance.getCurrentTaskInstance(context);
            if (taskInstance != null) {
                ITask task = taskInstance.getTask();
                action = task.getAction(eventName);
            }
            if (action != null) {
                // The action's label, not the event name, is the key used to find the button for
                // an action.
                CtlButton actionButton = resourceController.getBottomButton(action.getLabel());
                if (actionButton == null) {
                    actionButton = resourceController.getTopButton(action.getLabel());
                }
                if (actionButton != null) {
                    return actionButton.buildFireMessage(actionButton.getUserId(), String.valueOf(1));
                }
            }
            // return default reload if button not found
            return JavaScriptUtils.buildReload();

        }
    }

}

package com.jallera.kit.ui.extensions.button;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.wellavan.workplace.sdk.modules.factory.WorkplaceModuleFactory;
import com.wellavan.workplace.sdk.team.exception.TeamConnexionRuntimeException;
import com.wellavan.workplace.team.navigation.behaviors.AbstractTeamDiscussionButtonBehavior;
import com.jallera.kit.utils.ExpressionUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Default configurable team discussion button behavior.
 * 
 * Its configuration is read from the portal user properties :
 * 
 * <ul>
 * <li>{@link #BUTTON_INCLUDE_WORKFLOWCONTAINERS} see {@link #getWorkflowInstance()} getWorkflow().getWorkflowContainer()</li>
 * <li>{@link #BUTTON_EXCLUDE_WORKFLOWCONTAINERS} see {@link #getWorkflowInstance()}  getWorkflow().getWorkflowContainer(), use * to hide the button everywhere</li>
 * <li>{@link #BUTTON_DISPLAY_CONDITION} condition to be met for a team discussion button to be displayed</li>
 * </ul>
 *
 */
public class DefaultTeamDiscussionButtonBehavior extends AbstractTeamDiscussionButtonBehavior {

    public static final String DISCUSSION_BEHAVIOR_PREFIX = "vdoc.kit.behaviors.discussion.";

    public static final String BUTTON_INCLUDE_WORKFLOWCONTAINERS = DISCUSSION_BEHAVIOR_PREFIX
            + "button.workflow-containers-to-include";
    public static final String BUTTON_EXCLUDE_WORKFLOWCONTAINERS = DISCUSSION_BEHAVIOR_PREFIX
            + "button.workflow-containers-to-exclude";
    public static final String BUTTON_DISPLAY_CONDITION = DISCUSSION_BEHAVIOR_PREFIX + "button.display-condition";

    private static final Logger LOG = Logger.getLogger(DefaultTeamDiscussionButtonBehavior.class);

    public DefaultTeamDiscussionButtonBehavior() {
    }

    /**
     * {@inheritDoc}
     * 
     * It should be visible if there is no configuration or if the current workflow matches.
     */
    @Override
    public boolean isDiscussionButtonVisible() {
        boolean visible = true;
        try {
            // Only a null connection definition hides the button. A TeamConnexionRuntimeException
            // is just logged and leaves it visible, so the later checks still run.
            if (null == WorkplaceModuleFactory.getTeamModule().getConnectionDefinition()) {
                visible = false;
            }
        } catch (TeamConnexionRuntimeException ex) {
            LOG.error(ex);
        }
        if (visible) {
            // check configuration
            String includeWorkflows = Modules.getPortalModule().getConfiguration()
                    .getStringUserProperty(BUTTON_INCLUDE_WORKFLOWCONTAINERS);
            String excludeWorkflows = Modules.getPortalModule().getConfiguration()
                    .getStringUserProperty(BUTTON_EXCLUDE_WORKFLOWCONTAINERS);
            String displayCondition = Modules.getPortalModule().getConfiguration()
                    .getStringUserProperty(BUTTON_DISPLAY_CONDITION);
            Boolean testDisplayCondition = Boolean.TRUE;
            if (StringUtils.isNotEmpty(displayCondition)) {
                try {
                    // This is evaluated with the logged-on user's context. If it throws, the
                    // formula is retried in English, and a failure there propagates to the caller.
                    testDisplayCondition = (Boolean) ExpressionUtils.evaluateFormula(displayCondition,
                            Modules.getDirectoryModule().getLoggedOnUserContext());
                } catch (Exception e) {
                    testDisplayCondition = (Boolean) ExpressionUtils.evaluateFormulaWithEnglishLanguage(displayCondition,
                            Modules.getDirectoryModule().getLoggedOnUserContext());
                }
            }
            // A false condition hides the button before either container list is consulted.
            if (!testDisplayCondition) {
                visible = false;
            } else {
                // The include list wins: when it is set, the exclude list is ignored. Matching is
                // a substring test on the raw property value, so a container name found anywhere
                // in it counts.
                if (StringUtils.isNotEmpty(includeWorkflows)) {
                    // if not in the include list, do not show the button
                    visible = includeWorkflows
                            .contains(getWorkflowInstance().getWorkflow().getWorkflowContainer().getName());
                } else if (StringUtils.isNotEmpty(excludeWorkflows)) {
                    // "*" hides the button only when it is the entire property value. Inside a
                    // longer list it is matched like any other text.
                    if ("*".equals(excludeWorkflows)) {
                        visible = false;
                    } else {
                        // if in the exclude list, do not show the button
                        visible = !excludeWorkflows
                                .contains(getWorkflowInstance().getWorkflow().getWorkflowContainer().getName());
                    }
                } else {
                    // nothing to configure, always display it
                    visible = true;
                }
            }
        }
        return visible;
    }

    @Override
    public String getTitle() {
        // A container labelled "Purchase" with reference "P-12" gives the title "Purchase P-12".
        return getWorkflowInstance().getWorkflow().getWorkflowContainer().getLabel() + " "
                + getWorkflowInstance().getValue("sys_Reference");
    }

    /**
     * {@inheritDoc}
     * By default there is a description of the process, add the title if not blank.
     */
    @Override
    public String getDescription() {
        IWorkflowModule workflowModule = Modules.getWorkflowModule();
        StringBuilder description = new StringBuilder();
        try {
            String workflowInstanceReference = (String) getWorkflowInstance().getValue("sys_Reference");
            String workflowInstanceTitle = (String) getWorkflowInstance().getValue("sys_Title");
            // The static string receives the reference and the process URL as its two arguments.
            // The URL is the one set by the factory.
            description.append(workflowModule.getStaticString("wellavan-workplace.team.discussion.description",
                    workflowInstanceReference, getProcessUrl()));
            if (StringUtils.isNotBlank(workflowInstanceTitle)) {
                description.append(" : ").append(workflowInstanceTitle);
            }
            return description.toString();
        } finally {
            // Releases the module even when reading the instance values or the static string
            // fails.
            Modules.releaseModule(workflowModule);
        }
    }
}

/*
 * Adds batch buttons to a view's button bar once the view is ready, driven by numbered catalog
 * configuration keys for the current view. onReady first resolves the catalog, the scope (workflow
 * container or resource definition) and the view name from whichever provider type backs the view.
 * It then runs two loops: one over local actions keyed "resourcedefinition.action.N.<view>" and
 * one over workflow actions keyed "workflow.action.N.<view>". Each new button carries its settings
 * as its param, either a BatchInformation or a map of workflow to ActionAndForm, and gets a
 * BatchActionButtonListener bound to this view.
 */
package com.jallera.kit.ui.extensions.view;

import com.galtefen.commons.utils.sysname.SystemNameGenerator;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.view.extensions.ViewItem;
import com.galtefen.vdp.ui.core.providers.views.XMLViewProvider;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.WorkflowTableInputComponent;
import com.jallera.kit.ui.extensions.view.listeners.BatchActionButtonListener;
import com.jallera.kit.utils.ExpressionUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This behavior adds to the view a batch button for each local action and each workflow action
 * declared in the catalog configuration for the view
 *
 */
public class BatchActionViewExtension extends BaseViewExtension
{
    /**
     * Root of every configuration key read below. A full key is this prefix, a section, the
     * 1-based index and the view name, e.g.
     * "vdoc.kit.behaviors.batch.resourcedefinition.action.1.orders" for a view named "orders".
     */
    public static String BATCH_BEHAVIOR_PREFIX = "vdoc.kit.behaviors.batch.";

    public enum IMPORT_STATUS
    {
        SUCESSS, ERROR
    }

    @Override
    public boolean onReady()
    {

        // With an empty list no button is added at all; the method goes straight to the base
        // behaviour.
        if (getView().getListView().getItems().size() == 0)
        {
            return super.onReady();
        }

        ICatalog catalog = null;
        IWorkflowContainer workflowContainer = null;
        IResourceDefinition resourceDefinition = null;
        // The catalog and the workflow container or resource definition come from the view provider
        Object provider = getView().getProvider();
        // An XML view provider gives the catalog and a scope parent. A workflow table input
        // component gives the target catalog and workflow container directly, leaving
        // resourceDefinition null.
        if (provider instanceof XMLViewProvider)
        {
            catalog = ((XMLViewProvider) getView().getProvider()).getViewObject().getCatalog();
            // Looking for the scope parent which can contain a workflow container or a
            // resource definition
            Object scopeParent = ((XMLViewProvider) getView().getProvider()).getViewObject().getScopeParent();
            if (scopeParent instanceof IWorkflowContainer)
            {
                workflowContainer = ((IWorkflowContainer) scopeParent);
            }
            else if (scopeParent instanceof IResourceDefinition)
            {
                resourceDefinition = ((IResourceDefinition) scopeParent);
            }

        }
        else if (provider instanceof WorkflowTableInputComponent)
        {
            catalog = ((WorkflowTableInputComponent) getView().getProvider()).getTargetCatalog();
            workflowContainer = ((WorkflowTableInputComponent) getView().getProvider()).getTargetWorkflowContainer();
        }

        IConfiguration configuration = catalog.getConfiguration();

        // The view name is part of every key, so one catalog can configure different buttons for
        // each of its views.
        String viewName = null;
        if (provider instanceof XMLViewProvider)
        {
            viewName = ((XMLViewProvider) getView().getProvider()).getViewDefinition().getName();
        }
        else if (provider instanceof WorkflowTableInputComponent)
        {
            viewName = ((WorkflowTableInputComponent) getView().getProvider()).getViewName();
        }

        // Indices start at 1 and advance by one. The loop stops at the first index whose key has
        // no value, so if indices 1 and 3 are set but 2 is not, index 3 is never read.
        int localActionIndex = 1;
        String configurationPrefix = BATCH_BEHAVIOR_PREFIX + "resourcedefinition.action." + localActionIndex + "." + viewName;
        String localActionName = configuration.getStringUserProperty(configurationPrefix);
        IContext currentContext = getWorkflowModule().getLoggedOnUserContext();
        // For each local action the indexed key holds the button name, and the suffixed keys
        // (.label, .subform, .fragment, .display-condition, .class-name, .parameters,
        // .report-level) hold its settings.
        while (StringUtils.isNotEmpty(localActionName))
        {
            String localActionLabelKey = configuration.getStringUserProperty(configurationPrefix + ".label");
            // Without a configured label key, one is built from the action name as "LG_BATCH_"
            // followed by the upper-cased system name the generator returns.
            if (StringUtils.isEmpty(localActionLabelKey))
            {
                localActionLabelKey = "LG_BATCH_" + SystemNameGenerator.generateSysName(localActionName).toUpperCase();
            }

            // The subform is read from configuration only for a workflow container. A resource
            // definition always uses "DEFAULT", and with neither scope the subform stays null.
            String customSubForm = null;
            if (workflowContainer != null)
            {
                customSubForm = configuration.getStringUserProperty(configurationPrefix + ".subform");
            }
            else if (resourceDefinition != null)
            {
                customSubForm = "DEFAULT";
            }

            String fragment = configuration.getStringUserProperty(configurationPrefix + ".fragment");
            String displayCondition = configuration.getStringUserProperty(configurationPrefix + ".display-condition");
            String className = configuration.getStringUserProperty(configurationPrefix + ".class-name");
            String parameters = configuration.getStringUserProperty(configurationPrefix + ".parameters");
            String reportLevel = configuration.getStringUserProperty(configurationPrefix + ".report-level");
            // Defaults to the HIGH report level
            int level = 0;
            // The comparison ignores case: "middle" becomes "MIDDLE" and gives 1, and "low" gives
            // 2. An empty or unrecognised value keeps 0.
            if (StringUtils.isNotEmpty(reportLevel))
            {
                if ("HIGH".equals(reportLevel.toUpperCase()))
                {
                    level = 0;
                }
                else if ("MIDDLE".equals(reportLevel.toUpperCase()))
                {
                    level = 1;
                }
                else if ("LOW".equals(reportLevel.toUpperCase()))
                {
                    level = 2;
                }
            }

            // A button already present under the action name is left as it is, so its condition,
            // label and param are not evaluated again.
            CtlButton localActionButton = (CtlButton) getView().getButtonsContainer().get(localActionName);
            if (localActionButton == null)
            {
                Boolean booleanValue = Boolean.TRUE;
                // With no display condition the button is shown. If evaluating the formula throws,
                // it is evaluated again through the English-language variant. A null result hides
                // the button, as does false.
                if (StringUtils.isNotEmpty(displayCondition))
                {
                    try
                    {
                        booleanValue = (Boolean) ExpressionUtils.evaluateFormula(displayCondition, currentContext);
                    }
                    catch (Exception e)
                    {
                        booleanValue = (Boolean) ExpressionUtils.evaluateFormulaWithEnglishLanguage(displayCondition, currentContext);
                    }
                }
                if (booleanValue != null && booleanValue)
                {
                    // The resolved label is passed as an argument to the shared
                    // "LG_BATCH_VIEW_BUTTON_LABEL" string, which gives the final button text.
                    String saveButtonLabel = getPortalModule().getStaticString(localActionLabelKey);
                    localActionButton = new CtlButton(localActionName, new CtlText(getPortalModule().getStaticString("LG_BATCH_VIEW_BUTTON_LABEL", saveButtonLabel)));
                    // The param records which scope applies. If neither a workflow container nor a
                    // resource definition was found, the button is still added with its listener
                    // but without a param.
                    if (workflowContainer != null)
                    {
                        localActionButton.setParam(new BatchInformation(configuration, workflowContainer, customSubForm, fragment, className, parameters, configurationPrefix,
                                level));
                    }
                    else if (resourceDefinition != null)
                    {
                        localActionButton.setParam(new BatchInformation(configuration, resourceDefinition, customSubForm, fragment, className, parameters, configurationPrefix,
                                level));
                    }
                    localActionButton.addActionListener(new BatchActionButtonListener(getPortalModule(), getView()));
                    getView().getButtonsContainer().addLast(localActionButton);
                }
            }
            // The prefix is rebuilt here because every suffix key read in the next pass is derived
            // from it.
            localActionIndex++;
            configurationPrefix = BATCH_BEHAVIOR_PREFIX + "resourcedefinition.action." + localActionIndex + "." + viewName;
            localActionName = configuration.getStringUserProperty(configurationPrefix);

        }
        // Workflow actions use a separate index starting at 1 with the same stop-at-first-gap
        // rule. Each key holds a protocol URI that is resolved to an action.
        int i = 1;
        String actionUri = configuration.getStringUserProperty(BATCH_BEHAVIOR_PREFIX + "workflow.action." + i + "." + viewName);
        while (StringUtils.isNotEmpty(actionUri))
        {
            // Each button gets its own one-entry map, keyed by the workflow that owns the action's
            // task, holding the action and its optional ".subform" value.
            Map<IWorkflow, ActionAndForm> batchParameters = new HashMap<IWorkflow, ActionAndForm>();
            String customSubForm = configuration.getStringUserProperty(BATCH_BEHAVIOR_PREFIX + "workflow.action." + i + "." + viewName + ".subform");
            try
            {
                IAction action = (IAction) getWorkflowModule().getElementByProtocolURI(actionUri);
                batchParameters.put(action.getTask().getWorkflow(), new ActionAndForm(action, customSubForm));
                // Workflow buttons are named after the action, so a second entry for an action
                // already on the bar adds nothing.
                CtlButton workflowActionButton = (CtlButton) getView().getButtonsContainer().get(action.getName());
                if (workflowActionButton == null)
                {
                    workflowActionButton = new CtlButton(action.getName(), new CtlText(getPortalModule().getStaticString("LG_BATCH_VIEW_BUTTON_LABEL", action.getLabel())));
                    workflowActionButton.setParam(batchParameters);
                    workflowActionButton.addActionListener(new BatchActionButtonListener(getPortalModule(), getView()));
                    getView().getButtonsContainer().addLast(workflowActionButton);
                }
            }
            catch (ModuleException e)
            {
                // A ModuleException while resolving or reading the action is logged and that index
                // is skipped; the loop goes on with the next one.
                LOGGER.error(e);
            }
            i++;
            actionUri = configuration.getStringUserProperty(BATCH_BEHAVIOR_PREFIX + "workflow.action." + i + "." + viewName);
        }

        return super.onReady();
    }

    /**
     * Pairs a workflow action with the subform name configured for it; used as the value in a
     * workflow button's param map.
     */
    public class ActionAndForm
    {
        public IAction action;

        public String  formName;

        public ActionAndForm(IAction action, String formName)
        {
            this.action = action;
            this.formName = formName;
        }
    }

    /**
     * Settings for one local action button, stored as the button's param. The two constructors
     * differ only in scope: each sets one scope field from its argument and sets the other to
     * null.
     */
    public class BatchInformation
    {
        public IConfiguration       configuration;

        public IWorkflowContainer   workflowContainer;

        public IResourceDefinition  resourceDefinition;

        public String               formName;

        public String               fragment;

        public String               className;

        public String               parameters;

        /**
         * The full indexed key of the action, e.g. "...resourcedefinition.action.2.<view>", which
         * all its suffix keys extend.
         */
        public String               configurationPrefix;

        /**
         * 0 for HIGH (also the default), 1 for MIDDLE, 2 for LOW.
         */
        public int                  reportLevel;

        public BatchInformation(IConfiguration configuration, IWorkflowContainer workflowContainer, String formName, String fragment, String className, String parameters,
                String configurationPrefix, int reportLevel)
        {
            this.configuration = configuration;
            this.workflowContainer = workflowContainer;
            this.resourceDefinition = null;
            this.formName = formName;
            this.fragment = fragment;
            this.className = className;
            this.parameters = parameters;
            this.configurationPrefix = configurationPrefix;
            this.reportLevel = reportLevel;
        }

        public BatchInformation(IConfiguration configuration, IResourceDefinition resourceDefinition, String formName, String fragment, String className, String parameters,
                String configurationPrefix, int reportLevel)
        {
            this.configuration = configuration;
            this.workflowContainer = null;
            this.resourceDefinition = resourceDefinition;
            this.formName = formName;
            this.fragment = fragment;
            this.className = className;
            this.parameters = parameters;
            this.configurationPrefix = configurationPrefix;
            this.reportLevel = reportLevel;
        }

    }

    /**
     * Per-item hook left empty; this extension acts only in onReady.
     */
    public void onPrepareItem(ViewItem viewItem)
    {

    }

}

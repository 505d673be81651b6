/*
 * Editor extension for configuring the workflow instance selector. It fills the viewName field's
 * choice list with the views of the container chosen in the workflowContainer field. onAfterLoad
 * registers a change listener on the container field, passes the current workflow's catalog and
 * its project id to the container selector, and builds the view list once. The listener rebuilds
 * the list on each container change. In both paths errors go to the navigator's processErrors
 * instead of propagating.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.easysite.components.forms.sys.forms.BaseFieldEditorExtension;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The editor extension for the single IWorkflowInstance field component.
 */
public class SingleIWorkflowInstanceSelectorComponentEditor extends BaseFieldEditorExtension
{
  private static final Logger LOG = Logger.getLogger(SingleIWorkflowInstanceSelectorComponentEditor.class);

  /**
   * Field containing the workflow container protocol
   */
  static final String FIELD_WORKFLOW_CONTAINER = "workflowContainer";
  
  /**
   * Field containing the root view name to display in this component
   */
  static final String FIELD_VIEW_NAME = "viewName";

  /**
   * Runs once after the editor document loads; super.onAfterLoad is reached even when building the
   * list fails.
   */
  @Override
  public boolean onAfterLoad()
  {
    try
    {
      AbstractField workflowContainerNameField = getDocument().getAbstractFieldByName(FIELD_WORKFLOW_CONTAINER);
      if (workflowContainerNameField != null)
      {
        workflowContainerNameField.addChangeListener(workflowContainerChangeListener);

        // The field's default component must be a SelectorInputComponent for this cast to succeed.
        SelectorInputComponent workflowContainerNameSelector = (SelectorInputComponent) getDocument().getAbstractFieldByName(FIELD_WORKFLOW_CONTAINER)
            .getDefaultComponent();
        workflowContainerNameSelector.addParameter("current-level", getWorkflow().getCatalog());
        workflowContainerNameSelector.addParameter("current-project-id", getWorkflow().getCatalog().getProject().getId());
      }
      // Runs even when there is no container field; the view list then ends up empty.
      updateViewCombo();
    }
    catch (Exception e)
    {
      Navigator.getNavigator().processErrors(e, true);
    }
    
    return super.onAfterLoad();
  }
  
  /**
   * Rebuilds the view list whenever the chosen container changes, so the choices never refer to
   * the previous container.
   */
  protected ChangeListener workflowContainerChangeListener = new ChangeListener()
  {
    public void onChange(ChangeEvent event)
    {
      try
      {
        updateViewCombo();
      }
      catch (Exception e)
      {
        Navigator.getNavigator().processErrors(e, true);
      }
    }
  };
  
  /**
   * Update the selectable view list given the selected workflow container
   * @throws Exception
   */
  protected void updateViewCombo() throws Exception
  {
    // Stays null when the container field is absent or empty; the list is then built with no
    // options.
    IWorkflowContainer workflowContainer = null;
    
    AbstractField workflowContainerField = getDocument().getAbstractFieldByName(FIELD_WORKFLOW_CONTAINER);
    if (workflowContainerField != null)
    {
      workflowContainer = (IWorkflowContainer) workflowContainerField.getValue();
    }
    
    AbstractField viewNameField = getDocument().getAbstractFieldByName(FIELD_VIEW_NAME);
    if (viewNameField != null)
    {
      String viewName = (String) viewNameField.getValue();
      
      boolean viewNameExist = false;
  
      // Build the view options of the container
      List<Option> viewOptions = new ArrayList<Option>();
      
      if (workflowContainer != null)
      {
        // Unlike the component, which resolves views with the sysadmin context, the list here uses
        // the logged-on user's context.
        Collection<IView> views = getWorkflowModule().getViews(getWorkflowModule().getLoggedOnUserContext(), workflowContainer);
        for (IView view : views)
        {
          // Records whether the current viewName is among the container's views. For example, with
          // viewName "byDate" and views [byName, byDate] the flag becomes true; after switching to
          // a container with only [byName] it stays false.
          if (!viewNameExist && StringUtils.isNotEmpty(viewName) && StringUtils.equals(view.getName(), viewName))
          {
            viewNameExist = true;
          }
          
          viewOptions.add(new Option(view.getName(), view.getLabel()));
        }
      }
      // The list is always replaced, even with an empty one when no container is chosen.
      viewNameField.setList(viewOptions);
      
      if (!viewNameExist)
      {
        // Clears a view name that the current container does not offer, so the stored value always
        // matches one of the options or is null.
        viewNameField.setValue(null);
      }
    }
  }
}

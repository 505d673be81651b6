/*
 * Form-editor extension that keeps a list of view names in step with the chosen workflow
 * container. onAfterLoad attaches a change listener to the "scope" field and passes the current
 * catalog and its project id to that field's selector. It then fills the "viewName" list once, and
 * each later change of scope reruns updateViewCombo. Errors on either path go to the navigator's
 * error handling instead of propagating.
 */
package com.jallera.kit.ui.form.components.base;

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

public class BaseSelectWorkflowContainerAndViewComponentEditor extends BaseFieldEditorExtension
{
	private static final Logger LOG = Logger.getLogger( BaseSelectWorkflowContainerAndViewComponentEditor.class );
	
	/**
	 * Names of the two form fields this editor reads; if either field is missing from the
	 * document, the step that needs it is skipped.
	 */
	static final String FIELD_WORKFLOW_CONTAINER = "scope";
	static final String FIELD_VIEW_NAME = "viewName";
	
	@Override
	public boolean onAfterLoad()
	{
		try
		{
			AbstractField workflowContainerNameField = getDocument().getAbstractFieldByName( FIELD_WORKFLOW_CONTAINER );
			if ( workflowContainerNameField != null )
			{
				workflowContainerNameField.addChangeListener( workflowContainerChangeListener );
				// The scope field's default component must be a SelectorInputComponent; any other
				// type throws a ClassCastException, which the catch below reports.
				SelectorInputComponent workflowContainerNameSelector = ( ( SelectorInputComponent )getDocument().getAbstractFieldByName( FIELD_WORKFLOW_CONTAINER ).getDefaultComponent() );
				workflowContainerNameSelector.addParameter( "current-level", getWorkflow().getCatalog() );
				workflowContainerNameSelector.addParameter( "current-project-id", getWorkflow().getCatalog().getProject().getId() );
			}
			updateViewCombo();
		}
		catch( Exception e )
		{
			Navigator.getNavigator().processErrors( e, true );
		}
		// Reached even after an error, so the base class's load handling always runs.
		return super.onAfterLoad();
	}
	
	/**
	 * Le conteneur de workflow a changé : il faut recalculer la liste des vues en conséquence
	 */
	protected ChangeListener workflowContainerChangeListener = new ChangeListener()
	{	
		public void onChange( ChangeEvent evt )
		{
			try
			{
				updateViewCombo();
			}
			catch( Exception e )
			{
				Navigator.getNavigator().processErrors( e, true );
			}
		}
	};
	
	/**
	 * Rebuilds the view options from the views that getViews returns for the logged-on user
	 * context and the selected container. The current view name is kept only if one of those views
	 * has that name. Example: with "v1" selected and a new container offering v2 and v3, the list
	 * becomes [v2, v3] and the value is cleared. With no container, the list is emptied and the
	 * value is cleared.
	 */
	protected void updateViewCombo() throws Exception
	{		
		//Récupération du conteneur de workflow sélectionné
		IWorkflowContainer workflowContainer = null;
		AbstractField workflowContainerField = getDocument().getAbstractFieldByName( FIELD_WORKFLOW_CONTAINER );
		if ( workflowContainerField != null )
		{
			workflowContainer = ( IWorkflowContainer )workflowContainerField.getValue();
		}
		
		AbstractField viewNameField = getDocument().getAbstractFieldByName( FIELD_VIEW_NAME );
		if ( viewNameField != null )
		{
			String viewName = ( String )viewNameField.getValue();
			
			boolean viewNameExist = false;
			List<Option> viewOptions = new ArrayList<Option>();
			if ( workflowContainer != null )
			{
				Collection<IView> views = getWorkflowModule().getViews( getWorkflowModule().getLoggedOnUserContext(), workflowContainer );
				for ( IView view : views )
				{
					//Traitement de la valeur du champ vue
					if ( !viewNameExist && StringUtils.isNotEmpty( viewName ) )
					{
						if ( StringUtils.equals( view.getName(), viewName ) )
						{
							viewNameExist = true;
						}
					}
					viewOptions.add( new Option( view.getName(), view.getLabel() ) );
				}
			}
			viewNameField.setList( viewOptions );
			if ( !viewNameExist )
			{
				viewNameField.setValue( null );
			}
		}
	}
}

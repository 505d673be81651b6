/*
 * Runs one action or update over many selected resources from a three-page wizard: validation,
 * document and summary. prepareData picks the mode from the "paramByWorkflow" parameter. A map of
 * workflows to actions and forms gives batch-action mode, and a BatchInformation gives extension
 * mode. The document page builds a form into coreDocument, and getNext keeps the user there while
 * mandatory checks fail. The summary page then applies the visible field values to each selected
 * resource, one transaction per resource. It ends the started task with the action or hands the
 * values to a reflectively created extension, and shows a report of the resources that succeeded
 * and failed.
 */
package com.jallera.kit.ui.providers.wizards;

import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.IOperator;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseWizardProvider;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.TransitionInletForm;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.composites.CtlWizardPage;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlDiv;
import com.galtefen.vdp.ui.framework.widgets.CtlHtmlTag;
import com.galtefen.vdp.ui.framework.widgets.CtlHtmlText;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.texts.HeadingComponent;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.parameters.TempUploadFile;
import com.jallera.kit.ui.extensions.view.BatchActionViewExtension.ActionAndForm;
import com.jallera.kit.ui.extensions.view.BatchActionViewExtension.BatchInformation;
import com.jallera.kit.ui.providers.wizards.base.BaseBatchActionExtension;
import com.jallera.kit.utils.ExpressionUtils;
import com.jallera.kit.utils.JavaScriptUtils;
import com.jallera.kit.utils.Maps;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchActionWizardProvider extends BaseWizardProvider {

	/**
	 * Holds the document page's fields; the summary page reads their values, so the document page
	 * must be built before the summary runs.
	 */
	protected CoreDocument coreDocument	= new CoreDocument();

	/**
	 * Set as the document page content and built from the chosen form; it also shows the resource
	 * fragment when one is configured.
	 */
	protected CustomSubFormController body = new CustomSubFormController();

	/**
	 * Protocol URIs of the resources to process, read from the "selectedItems" parameter; the
	 * summary page handles them in this order.
	 */
	protected List<String>			selectedItems;
	protected IAction 				workflowAction;
	/**
	 * Non-null only in batch-action mode; many branches below use it to tell the two modes apart.
	 */
	Map<IWorkflow, ActionAndForm> 	batchParameters = null;
	/**
	 * Non-null only in extension mode, where it supplies the form name, extension class,
	 * parameters, report level and form source.
	 */
	BatchInformation				batchInformation = null;

	/**
	 * Action name used by endTaskInstance to look the action up on each task, while
	 * endParallelTaskInstance matches on workflowAction's own name.
	 */
	private String			workflowActionName;
	/**
	 * Form name; when empty, batch mode uses the action's own form.
	 */
	private String			subform;

	// Report table cell position
	protected enum CELL_TYPE {
		LEFT, RIGHT;
	}

	/**
	 * Constructor
	 */
	public BatchActionWizardProvider(INavigateContext context, AbstractDocument document, CtlAbstractWizard abstractWizard)
	{
		super(context, document, abstractWizard);
	}

	/**
	 * @see com.galtefen.vdoc.sdk.providers.BaseWizardProvider#prepareData()
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean prepareData()
	{
		Map<String, Object> map = context.getParameterMap();
		selectedItems	= (List<String>) map.get("selectedItems");

		// Only a Map or a BatchInformation sets a mode; any other value leaves both mode fields
		// and workflowAction null.
		Object object = context.getParameterObject("paramByWorkflow");
		if (object instanceof Map)
		{
			batchParameters = (Map<IWorkflow, ActionAndForm>)object;
			workflowActionName = context.getParameterString("actionName");

			// An empty map is rejected because its first entry is the only source of the action.
			if ((batchParameters != null) && batchParameters.values().isEmpty())
			{
				throw new MissingObjectException("None action has been specified in catalog parameters tab. At least one action should be specified.");
			}

			// Only the first entry in the map's iteration order is used, so its action and form
			// apply to every selected resource.
			ActionAndForm actionAndForm = batchParameters.values().iterator().next();

			workflowAction = actionAndForm.action;

			if (workflowAction == null)
			{
				throw new MissingObjectException("TransitionInlet should not be null");
			}
			subform = actionAndForm.formName;
		}
		else if (object instanceof BatchInformation)
		{
			batchInformation = (BatchInformation)object;
			workflowActionName = context.getParameterString("actionName");
			subform = batchInformation.formName;
		}
		return super.prepareData();
	}

	/**
	 * Checks if validation page should be displayed or not
	 * @return true if at least one of the actions specified in batch parameter requires a validation page
	 */
	protected boolean isNeedValidation()
	{
		// Extension mode has no batchParameters, so it never shows the validation page.
		if ((batchParameters == null) || batchParameters.isEmpty())
		{
			return false;
		}

		for (ActionAndForm actionAndForm : batchParameters.values())
		{
			// Each action is cast to TransitionInlet; one action that needs validation is enough
			// to show the page.
			if (((TransitionInlet)actionAndForm.action).isNeedValidation())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts on the validation page when required, otherwise on the document page
	 */
	public ISection getFirst(ISection key)
	{
		if (this.isNeedValidation())
		{
			return abstractWizard.getPage("validation");
		}
		else
		{
			return abstractWizard.getPage("document");
		}
	}

	/**
	 * @see com.galtefen.vdoc.sdk.providers.BaseWizardProvider#getNext(com.galtefen.vdp.ui.framework.composites.base.ISection)
	 */
	@Override
	public ISection getNext(ISection key)
	{
		// Only leaving the document page is checked; with mandatory checking on, a failed
		// validation returns the current page so the wizard does not advance.
		if ((getCurrentSection() != null) && "document".equals(getCurrentSection().getName()))
		{
			coreDocument.setCheckingMandatory(true);
			if (!coreDocument.validate(true))
			{
				return getCurrentSection();
			}
		}

		return super.getNext(key);
	}

	/**
	 * Builds the page matching the activated section
	 */
	public void activate(ISection key)
	{
		// Page names route to their builders; a page with any other name gets no content here.
		if ("validation".equals(key.getName()))
		{
			activatePageValidation((CtlWizardPage)key);
		}
		else if ("document".equals(key.getName()))
		{
			activatePageDocument((CtlWizardPage)key);
		}
		else if ("summary".equals(key.getName()))
		{
			activatePageSummary((CtlWizardPage)key);
		}
	}

	private void activatePageValidation(CtlWizardPage page)
	{
		// Reached only when isNeedValidation is true, which needs batchParameters, so
		// workflowAction was set by prepareData.
		page.setInformation(new CtlText(getStaticString("LG_VALIDATION_WIZARD_ALERT2", workflowAction.getLabel(), workflowAction.getTask().getLabel())));
	}

	private void activatePageDocument(CtlWizardPage page)
	{
		try
		{
			abstractWizard.getPreviousButton().setHidden(true);
			/** Set CoreDocument body */
			coreDocument.setContainer(this);
			page.setContent(body);

			/** Set Form on document */
			IForm form = null;
			// Empty subform in batch mode gives the action's own form, but in extension mode it
			// leaves form null. Otherwise batch mode looks the subform up in the action's
			// workflow. Extension mode takes it from the first workflow in the container that has
			// it, or from the resource definition.
			if (StringUtils.isEmpty(subform)) {
			if(batchParameters != null) {
				form = this.getWorkflowModule().getForm(getLoggedOnContext(), workflowAction, workflowAction.getName());
			}
			}else {
				if(batchParameters != null) {
					form = this.getWorkflowModule().getSubForm(getLoggedOnContext(), workflowAction.getTask().getWorkflow(), subform);
				}else if (batchInformation.workflowContainer != null)
				{
					IWorkflowContainer container = batchInformation.workflowContainer;

					for (IWorkflow workflow : this.getWorkflowModule().getWorkflows(getLoggedOnContext(), container))
					{
						form = this.getWorkflowModule().getSubForm(getLoggedOnContext(), workflow, subform);
						if (form != null) {
								break;
						}
					}
				}
				else if (batchInformation.resourceDefinition != null)
				{
					// Marks the document as a resource document and passes the definition before
					// the build.
					coreDocument.setContext(CoreDocument.TYPE, CoreDocument.TYPE_RESOURCE);
					coreDocument.setContext("iResourceDefinition", batchInformation.resourceDefinition);
					IResourceDefinition resourceDefinition = batchInformation.resourceDefinition;
					form = resourceDefinition.getForm();
				}
			}

			// With no form, the user sees an alert and an SDKException is thrown; it is not a
			// WorkflowModuleException, so the catch below lets it through unchanged.
			if (form==null) {
				// raise an alert box & abort
				Navigator.getNavigator().getRootNavigator().showAlertBox(this.getPortalModule().getStaticString("LG_BATCH_VIEW_NO_ACTIVE_TASK_FOUND", subform));
				throw new SDKException(this.getPortalModule().getStaticString("LG_BATCH_VIEW_NO_ACTIVE_TASK_FOUND", subform));
			}

			// On mobile, when an action is set, the chosen form is replaced by the action's mobile
			// edit form. This assumes workflowAction is a TransitionInletForm.
			if (this.getNavigator().isMobile() && (workflowAction != null))
			{
				form = this.getWorkflowModule().getForm(getLoggedOnContext(), workflowAction, ((TransitionInletForm)workflowAction).getMobileEditFormName());
			}

			// Set the action target, only on batch mode
			if(batchParameters != null) {
				// Extension mode registers no action on the document.
				coreDocument.setContext("iAction", workflowAction);
			}

			// These context entries are set before body.build so the build can read them.
			coreDocument.setContext("iUser", this.getWorkflowModule().getLoggedOnUser());

			coreDocument.setContext("uiFormMode", 1);
			coreDocument.setLoading(true);
			coreDocument.setContext("creationMode", false);
			coreDocument.setContext("iForm", form);

			body.build(coreDocument, (Form)form);

			// The fragment is shown only when the form came from a resource definition.
			if ((batchInformation != null) && (batchInformation.resourceDefinition != null) && StringUtils.isNotEmpty(batchInformation.fragment))
			{
				this.body.show(batchInformation.fragment, false);
			}

			/** Automatically skip the page if empty */
			if (!coreDocument.hasControls())
			{
				// Enqueues a Next click, so a form without controls goes through getNext's
				// validation and on to the following page without user input.
				this.getNavigator().enqueue2(new ActionEvent(this.abstractWizard.getNextButton(), 1));
			}
		}
		catch (WorkflowModuleException e) {
			throw new SDKException(e);
		}
	}

	/**
	 * Applies the batch to every selected resource, each in its own transaction, then shows the report
	 */
	private void activatePageSummary(CtlWizardPage page)
	{
		// Only Terminate stays visible, so the user can close the wizard but cannot go back or
		// repeat the run.
		abstractWizard.getPreviousButton().setHidden(true);
		abstractWizard.getNextButton().setHidden(true);
		abstractWizard.getCancelButton().setHidden(true);
		abstractWizard.getTerminateButton().setHidden(false);

		// Successful resources keep their order; failures map each resource to the message shown
		// in the report.
		List<IResource> resourceOK = new  ArrayList<IResource>();
		Map<IResource, String> resourceKO = new  HashMap<IResource, String>();

		// Overwritten by every extension call, so the last resource handled by an extension
		// decides the report form; it stays 0 in batch mode.
		int reportLevel = 0;

		try
		{
			for (String resourceURI : selectedItems)
			{
				IResource resource = (IResource) this.getWorkflowModule().getElementByProtocolURI(resourceURI);

				// Used in the incompatible-transition message; it stays empty if the failure
				// happens before a task is identified.
				String currentTaskLabel = "";
				try
				{
					// Each resource gets its own transaction. A WorkflowModuleException or
					// SDKException rolls back only that resource, and resources already committed
					// stay committed.
					this.getWorkflowModule().beginTransaction();

					if (batchInformation != null)
					{
						// A new extension is built for each resource, with the parameters string
						// split on ";" and "=". A missing class raises an SDKException here, which
						// the handler below records as a failure for this resource.
						BaseBatchActionExtension batchActionExtension = createBatchActionExtension(batchInformation.className, batchInformation.configuration, resource, Maps.asMap(batchInformation.parameters, ";", "="), batchInformation.configurationPrefix, batchInformation.reportLevel);
						// A null extension means a constructor or type mismatch; the resource is
						// then only saved.
						if (batchActionExtension != null)
						{
							Map<String, Object> fields = new HashMap<String, Object>();
							for (AbstractField field : this.coreDocument.getFields())
							{
								String propertyName = ((CoreField)field).getPropertyName();
	
								// Hidden fields are left out, so only values the user could see
								// reach the extension or the resource.
								if (field.getDefaultComponent().isHidden())
								{
									continue;
								}
	
								Object value = field.getValue();
								fields.put(propertyName, value);
							}
	
							reportLevel = batchActionExtension.onExecute(this.getLoggedOnContext(), fields);
						}
					}
					
					// Checked separately from batchInformation; prepareData sets only one of the
					// two.
					if (batchParameters != null)
					{
						// update resource and leave the log forwarding the comment

						// copy the value of each visible field to the resource
						for (AbstractField field : coreDocument.getFields())
						{
							String						propertyName	= ((CoreField)field).getPropertyName();
							IProperty propertyString	= ((CoreField)field).getProperty();

							if (field.getDefaultComponent().isHidden())
							{
								continue;
							}

							// Attachment
							if (propertyString.getType() == 100 && propertyString.getElementType() == 1)
							{
								@SuppressWarnings({ "unchecked", "rawtypes" })
								Collection<TempUploadFile> value = CollectionUtils.cast((Collection)field.getValue(), TempUploadFile.class);
								for (TempUploadFile tmpFile : value)
								{
									// The stream is closed in finally even when addAttachment
									// fails; that failure becomes an SDKException and rolls back
									// the whole resource.
									InputStream is = null;

									try
									{
										is = tmpFile.getInputStream();
										this.getWorkflowModule().addAttachment(resource, propertyName, tmpFile.getName(), is);
									}
									catch (Exception e)
									{
										// An attachment that cannot be added fails the resource
										throw new SDKException(e);
									}
									finally
									{
										StreamUtils.CloseSafe(is);
									}
								}

								continue;
							}

							Object value = field.getValue();
							resource.setValue(propertyName, value);
						}

						// Batch mode treats every selected resource as a workflow instance, since
						// only those have started tasks to end.
						IWorkflowInstance workflowInstance = (IWorkflowInstance) resource;

						Collection<ITaskInstance> taskInstances = this.getWorkflowModule().getStartedTaskInstances(getLoggedOnContext(), workflowInstance);

						// A resource with no started task is reported as failed with a localized
						// message.
						if (taskInstances.size() < 1)
						{
							throw new SDKException(this.getPortalModule().getStaticString("LG_BATCH_VIEW_NO_ACTIVE_TASK_FOUND"));
						}

						// If taskInstance size is one, it's sure that the action belong to the activated task
						if (taskInstances.size() == 1)
						{
							// endTaskInstance throws a WorkflowModuleException if this single task
							// lacks the action, and the summary reports it as an incompatible
							// transition.
							ITaskInstance taskInstance = taskInstances.iterator().next();
							currentTaskLabel = taskInstance.getTask().getLabel();
							endTaskInstance(taskInstance);
						}
						else
						{
							// This label is kept only if endParallelTaskInstance throws; on
							// success its return value replaces it, so failure messages still name
							// the task that offers the action.
							for (ITaskInstance taskInstance : taskInstances)
							{
								if (taskInstance.getTask().getAction(workflowAction.getName()) != null)
								{
									currentTaskLabel = taskInstance.getTask().getLabel();
									break;
								}
							}
							currentTaskLabel = endParallelTaskInstance(taskInstances);
						}
					}

					// Both modes save the resource before the commit, so field values and the task
					// end are committed together.
					resource.save(getLoggedOnContext());
					this.getWorkflowModule().commitTransaction();
					resourceOK.add(resource);
				}
				catch (WorkflowModuleException wme)
				{
					this.getWorkflowModule().rollbackTransaction();	
					// Failures whose message contains "Incompatible transition" get a localized
					// message naming the action and the task label found so far; other failures
					// keep the raw message.
					if (wme.getMessage().contains("Incompatible transition"))
					{
						resourceKO.put(resource, this.getPortalModule().getStaticString("LG_BATCH_VIEW_INCOMPATIBLE_TRANSITION", workflowAction.getLabel(), currentTaskLabel));
					}
					else
					{
						resourceKO.put(resource, wme.getMessage());
					}
				}
				catch (SDKException se)
				{
					this.getWorkflowModule().rollbackTransaction();
					resourceKO.put(resource, se.getMessage());
				}
			}
		} catch (ModuleException me) {
			throw new SDKException(me);
		}

		// The report is built only after every resource has been handled.
		displayReport(page, resourceOK, resourceKO, reportLevel);
	}

	/**
	 * Finds the correct task corresponding to action 
	 * @throws SDKException if no task offers the action
	 */
	private String endParallelTaskInstance(Collection<ITaskInstance> taskInstances) throws WorkflowModuleException
	{
		// Ends the first task, in collection order, that offers an action named like
		// workflowAction. Example: tasks A (approve) and B (reject) with action "reject" sets the
		// label to A, then B, ends B and returns B's label.
		Boolean isActionFound = false;
		String currentTaskLabel = "";

		// Otherwise take the first one that match the action
			taskInstancesLoop: for (ITaskInstance taskInstance : taskInstances)
			{
				currentTaskLabel = taskInstance.getTask().getLabel();
				Collection<IAction> actions = taskInstance.getTask().getActions();
				for (IAction action : actions)
				{
					if (workflowAction.getName().equals(action.getName()))
					{
						isActionFound = true;
						endTaskInstance (taskInstance);
						break taskInstancesLoop;
					}
				}
			}

		if (!isActionFound)
		{
			// The SDKException is caught in the summary and recorded as this resource's failure.
			throw new SDKException(this.getPortalModule().getStaticString("LG_BATCH_VIEW_NO_ACTION_FOUND_IN_ANY_TASK"));
		}

		return currentTaskLabel;
	}

	/**
	 * Ends the current task
	 * @param taskInstance task to end
	 * @throws WorkflowModuleException 
	 */
	private void endTaskInstance(ITaskInstance taskInstance) throws WorkflowModuleException
	{
		// The action is looked up by the name read from the "actionName" parameter, which the task
		// must offer.
		IAction	action = taskInstance.getTask().getAction(workflowActionName);

		if (action == null)
		{
			throw new WorkflowModuleException(
				this.getPortalModule().getStaticString("LG_BATCH_VIEW_INCOMPATIBLE_TRANSITION", workflowAction.getLabel(),
					taskInstance.getTask().getLabel()));
		}

		// If the logged-on user is an operator of the task, it is ended in that user's name;
		// otherwise it is ended on behalf of the first operator returned.
		Collection<IOperator> operators = this.getWorkflowModule().getOperators(taskInstance);

		// Execute the transition
		boolean	isOperatorFound = false;
		for (IOperator operator : operators)
		{
			if (operator.getLogin().equals(getLoggedOnContext().getUser().getLogin()))
			{
				// The history comment names the action taken, so the log shows the task was ended
				// by the batch.
				this.getWorkflowModule().end(getLoggedOnContext(), taskInstance, action, this.getPortalModule().getStaticString("LG_BATCH_VIEW_HISTORY_COMMENT", action.getLabel()));
				isOperatorFound = true;
				break;
			}
		}

		if (!isOperatorFound)
		{
			// Requires at least one operator; the operator is cast to IUser for the on-behalf end
			// call.
			this.getWorkflowModule().end(getLoggedOnContext(), (IUser) operators.iterator().next(), taskInstance, action, this.getPortalModule().getStaticString("LG_BATCH_VIEW_HISTORY_COMMENT", action.getLabel()));
		}
	}

	/**
	 * Shows a plain message for report levels 1 and 2, otherwise tables of the treated and failed resources
	 */
	private void displayReport(CtlWizardPage page, List<IResource> resourceOK, Map<IResource, String> resourceKO, int reportLevel)
	{
		// Report levels 1 and 2 show only the success title, with no tables and no per-resource
		// failure messages.
		if ((reportLevel == 2) || (reportLevel == 1))
		{
			page.setInformation(new CtlLocalizedText("LG_BATCH_TREATED_DOCUMENTS_REPORT_SUCCESS_TITLE"));
		}
		else
		{
			CtlDiv container = new CtlDiv();
			page.setContent(container);

			// Title
			String title = getStaticString("LG_BATCH_TREATED_DOCUMENTS_REPORT_HEADER");
			Widget label;
			// EASYSITE containers get a level-4 heading component; other containers get a div with
			// the matching header class.
			if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE)
			{
				label = new HeadingComponent(title, 4);
			}
			else
			{
				label = new CtlDiv(title, "header-level4");
			}
			container.addContent(label);

			if (resourceOK.size() > 0)
			{
				CtlSubSection subSectionOK = new CtlSubSection();
				subSectionOK.setCssClass("wizard-batch-subsection");
				// Batch mode names the action's task in the title; extension mode uses the generic
				// update label instead.
				if (batchParameters != null)
				{
					subSectionOK.setLabel(getStaticString("LG_BATCH_TREATED_DOCUMENTS_REPORT_SUCCESS_TITLE", workflowAction.getTask().getLabel()));
				}
				else
				{
					subSectionOK.setLabel(getStaticString("LG_BATCH_TREATED_DOCUMENTS_REPORT_SUCCESS_TITLE", getStaticString("LG_BATCH_UPDATE")));
				}

				CtlHtmlTag tableOK = new CtlHtmlTag("table");
				tableOK.addAttribute("class", "table batch-report");
				subSectionOK.setContent(tableOK);

				for (IResource resource : resourceOK)
				{
					CtlHtmlTag tr = new CtlHtmlTag("tr");
					tableOK.addContent(tr);
					CtlHtmlTag td = getNewTd(CELL_TYPE.LEFT);
					tr.addContent(td);

					// The left cell shows the localized expression evaluated against the resource,
					// and the right cell shows "OK".
					String expression = getStaticString("LG_BATCH_RESOURCE_RESULT_UPDATE");
					expression = ExpressionUtils.evaluate(expression, getLoggedOnContext(), resource, getLanguage());
					CtlHtmlTag p = new CtlHtmlTag("p");
					p.addContent(new CtlHtmlText(expression));
					td.addContent(p);
					CtlHtmlTag td2 = getNewTd(CELL_TYPE.RIGHT);
					tr.addContent(td2);
					td2.addContent(new CtlText("OK"));
				}

				container.addContent(subSectionOK);
			}

			if (resourceKO.size() > 0)
			{
				CtlSubSection subSectionKO = new CtlSubSection();
				subSectionKO.setCssClass("wizard-batch-subsection");
				if (batchParameters != null)
				{
					subSectionKO.setLabel(getStaticString("LG_BATCH_TREATED_DOCUMENTS_REPORT_FAILURE_TITLE", workflowAction.getTask().getLabel()));
				}
				else
				{
					subSectionKO.setLabel(getStaticString("LG_BATCH_TREATED_DOCUMENTS_REPORT_FAILURE_TITLE", getStaticString("LG_BATCH_UPDATE")));
				}
				CtlHtmlTag tableKO = new CtlHtmlTag("table");
				tableKO.addAttribute("class", "table batch-report");
				subSectionKO.setContent(tableKO);

				// Rows follow HashMap iteration order, not selection order, and the right cell
				// shows the recorded error message.
				for (Map.Entry<IResource, String> entry : resourceKO.entrySet())
				{
					CtlHtmlTag tr = new CtlHtmlTag("tr");
					tableKO.addContent(tr);
					CtlHtmlTag td = getNewTd(CELL_TYPE.LEFT);
					tr.addContent(td);

					String expression = getStaticString("LG_BATCH_RESOURCE_RESULT_UPDATE");
					expression = ExpressionUtils.evaluate(expression, getLoggedOnContext(), entry.getKey(), getLanguage());
					CtlHtmlTag p = new CtlHtmlTag("p");
					p.addContent(new CtlHtmlText(expression));
					td.addContent(p);
					CtlHtmlTag td2 = getNewTd(CELL_TYPE.RIGHT);
					tr.addContent(td2);
					td2.addContent(new CtlText(entry.getValue()));
				}

				container.addContent(subSectionKO);
			}

			container.setStyle("table-view");
		}
	}

	private CtlHtmlTag getNewTd(CELL_TYPE type) {
		CtlHtmlTag td = new CtlHtmlTag("td");
		// LEFT gives class cell1 at 30% width; RIGHT gives cell2 at 70%, so a row fills the table
		// width.
		td.addAttribute("class",((type == CELL_TYPE.LEFT) ? "cell1" : "cell2"));
		td.addAttribute("width",((type == CELL_TYPE.LEFT) ? "30%" : "70%"));
		return td;
	}

	/**
	 * @see com.galtefen.vdoc.sdk.providers.BaseWizardProvider#terminate()
	 */
	@Override
	public boolean terminate()
	{
		super.terminate();
		// Reloads the page after the base termination and returns true whatever the base call
		// returned.
		JavaScriptUtils.callReload();
		return true;
	}

	/**
	 * Loads the class by name and needs a public constructor taking (IConfiguration, IResource,
	 * Map, String, int). A missing class is logged and raised as an SDKException. A missing
	 * constructor, a non-extension class or a failing constructor returns null without logging.
	 */
	static public final BaseBatchActionExtension createBatchActionExtension(String className, IConfiguration configuration, IResource resource, Map<String, String> parameters, String configurationPrefix, int reportLevel)
	{
		// Current provider
		Class<?> providerClass = null;
		try
		{
			providerClass = Class.forName(className);

			// Current constructor
			Constructor<?> contructor = providerClass.getConstructor(IConfiguration.class, IResource.class, Map.class, String.class, int.class);

			// Only accept batch action extensions
			if (!BaseBatchActionExtension.class.isAssignableFrom(providerClass))
			{
				return null;
			}

			return (BaseBatchActionExtension)contructor.newInstance(configuration, resource, parameters, configurationPrefix, reportLevel);
		}
		catch (ClassNotFoundException e)
		{
			LOGGER.error("Unable to create batch action extension with class name : " + className, e);
			throw new SDKException("Unable to create batch action extension with class name : " + className, e);
		}
		catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e)
		{
			return null;
		}
	}
}

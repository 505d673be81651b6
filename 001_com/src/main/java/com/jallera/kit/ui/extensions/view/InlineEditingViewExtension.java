/*
 * Turns the input table shown in a view (a workflow table or a resource table) into a grid whose
 * cells are edited in place. init reads the table component's additional parameters (one key=value
 * per line), adjusts the component's flags and looks up the edit form. onPrepareColumns adjusts
 * columns and buttons, and onPrepareItem then places that form's input components into each row,
 * bound to the row's resource and document fields. One shared change listener writes edited values
 * back to the row resource and fires field-changed extension events on the parent document,
 * wrapped in CellEvent. Workflow action controls save each row that shows actions, then end the
 * chosen task in a transaction; init must run first because the other hooks rely on the form and
 * parsed parameters it sets.
 */
package com.jallera.kit.ui.extensions.view;

import com.galtefen.easysite.classes.EasySitePageHelper;
import com.galtefen.easysite.content.classes.CustomFormCache;
import com.galtefen.easysite.content.classes.CustomFormObject;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.impl.ProcessLinkedResource;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.ui.IBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.view.extensions.ViewItem;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.composites.base.models.views.InputTableViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlPopupMenu;
import com.galtefen.vdp.ui.framework.widgets.CtlPopupMenuHandler;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts.ListBlock;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.ListFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.AutocompleteListInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.AutocompleteMultipleListInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.BigDecimalInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.CheckBoxGroupInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.CheckboxInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.ComboBoxInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.CustomInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.DateInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.DoubleInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FileInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FloatInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.LongInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.MultipleGroupInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.MultipleListInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.MultipleLocalizationInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.MultipleOrganizationInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.MultipleStorageDataInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.MultipleUserInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.PeriodInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.RadioInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.ResourceTableInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SingleGroupInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SingleLocalizationInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SingleOrganizationInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SingleStorageDataInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SingleUserInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.TextInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.TimeInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.WorkflowTableInputComponent;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.parameters.TempUploadFile;
import com.jallera.kit.ui.extensions.document.InlineEditingDocumentExtension;
import com.jallera.kit.ui.extensions.events.CellEvent;
import com.jallera.kit.ui.extensions.events.WorkflowActionEvent;
import com.jallera.kit.ui.form.components.MultipleDatabaseSelectorComponent;
import com.jallera.kit.ui.form.components.SingleDatabaseSelectorComponent;
import com.jallera.kit.utils.Maps;
import com.jallera.kit.utils.ReflectUtils;
import com.jallera.sdk.commons.utils.ResourceUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

//@formatter:off
/**
 * This view extension enables the editing of an InputTable through the InlineEditingDocumentExtension.
 * 
 * 
 * additionalParameters can be managed as the following (one parameter per line):
 * 
 *		disable-deletion=true|false 		disables the deletion of the rows or not.
 *		number-of-events=X 					indicates X the number of events supported by the view (only applied when greater than the current one).
 *		actions-mode=list|menu 				provides a list or a contextual menu of the possible actions on the workflow.
 *		form-name=XXX 						indicates XXX the name of the form used for the configuration (default is MAIN_DOCUMENT_Edit).
 * 		editable-fields=aa;bb|none 			indicates the names (aa and bb) of the fields to be editable. None means no restriction.
 *		throw-event-fields=aa;bb|none 		indicates the names (aa and bb) of the fields to trigger an on change event. None means no field.
 *											When omitted, the editable-fields value is used.
 *
 *****	Specific InputTable for Resource duplication :
 *		fields-to-exclude=aa;bb				indicates the names of the fields excluded from the copy.
 *		fields-to-copy=aa;bb|*				indicates the names of the fields to copy. * means all the non system properties.
 *		fields-mapping=aa|bb;cc|dd			indicates pairs of fields to copy from one to the other.
 */
// @formatter:on
public class InlineEditingViewExtension extends BaseViewExtension {

	/**
	 * Logs the errors that the create and duplicate listeners and the change listener catch
	 * instead of rethrowing.
	 */
	private static final Logger LOG = Logger.getLogger(InlineEditingViewExtension.class);

	/**
	 * Keys read in init from the table component's additional parameters, each written on its own
	 * line as key=value.
	 */
	public static final String PARAMETER_DISABLE_DELETION = "disable-deletion";
	public static final String PARAMETER_EXCLUDE_FIELDS = "fields-to-exclude";
	public static final String PARAMETER_COPY_FIELDS = "fields-to-copy";
	public static final String PARAMETER_MAPPING_FIELDS = "fields-mapping";

	public static final String PARAMETER_EDITABLE_FIELDS = "editable-fields";
	public static final String PARAMETER_THROW_EVENT_FIELDS = "throw-event-fields";
	public static final String PARAMETER_FORM_NAME = "form-name";
	/**
	 * Given as the value of editable-fields or throw-event-fields, it sets that list to null. In
	 * onPrepareItem a null editable list means no restriction, while a null throw-event list turns
	 * events off for every component.
	 */
	public static final String PARAMETER_NONE_VALUE = "none";
	public static final String PARAMETER_NUMBER_OF_EVENTS = "number-of-events";
	public static final String PARAMETER_ACTIONS_MODE = "actions-mode";
	/**
	 * Values accepted for actions-mode. Any other value keeps list, the default.
	 */
	public static final String ACTIONS_MODE_LIST = "list";
	public static final String ACTIONS_MODE_MENU = "menu";

	/**
	 * Starts from the table component's editable flag and is cleared when the parent instance is
	 * locked by other users only. Both onPrepareColumns and onPrepareItem need this flag and
	 * component.isEditable() together before they allow editing.
	 */
	private boolean isEditable = false;
	/**
	 * Property names whose cell components stay editable. An empty list or null lifts the
	 * restriction.
	 */
	private List<String> editableFields = new ArrayList<String>();
	/**
	 * Null means no component throws events, an empty list means every editable component does,
	 * and otherwise only the listed names do.
	 */
	private List<String> throwEventFields = new ArrayList<String>();

	/**
	 * Parsed parameter text. Values can keep a trailing carriage return from CRLF text, so init
	 * strips it before each test.
	 */
	private Map<String, String> additionalParameters = new HashMap<String, String>();
	/**
	 * Column name mapped to formula for each view model column, recorded at the start of
	 * onPrepareColumns.
	 */
	private Map<String, String> columnFormulas = new HashMap<String, String>();

	/**
	 * Name of the form whose field components fill each row. init looks it up as a sub form of the
	 * container's workflows or as a form of the resource definition.
	 */
	private String formName = "MAIN_DOCUMENT_Edit";

	private String actionsMode = ACTIONS_MODE_LIST;

	/**
	 * Edit form resolved in init. While it is null, onPrepareItem leaves rows untouched.
	 */
	private IForm form;

	/**
	 * Used only by the duplicate button. A non-empty exclude list takes priority over copyFields,
	 * and mappingFields is applied afterwards in either case.
	 */
	private List<String> excludeFields = new ArrayList<String>();
	private List<String> copyFields = new ArrayList<String>();
	private Map<String, String> mappingFields = new HashMap<String, String>();
	
	private boolean disableDeletion = false;

	/**
	 * Per row storage key, maps each list-backed field to the names of the properties its storage
	 * list depends on. cascadingListField fills it and fireOnListChanged reads it.
	 */
	protected Map<IStorageKey, Map<CoreField, List<String>>> storageListBinds = new HashMap<IStorageKey, Map<CoreField, List<String>>>();
	/**
	 * Same layout as storageListBinds, but for external lists, whose binds are Property objects
	 * rather than names.
	 */
	protected Map<IStorageKey, Map<CoreField, List<Property>>> externalListBinds = new HashMap<IStorageKey, Map<CoreField, List<Property>>>();

	/**
	 * Runs before columns and items are prepared. It returns early, leaving every field at its
	 * default, when there is no workflow instance or no default widget under the view's name.
	 * Otherwise it sets the table flags, computes isEditable, parses the parameters and resolves
	 * the form.
	 */
	@Override
	public void init() {
		super.init();

		if (getWorkflowInstance() == null) {
			return;
		}

		CoreDocument coreDocument = (CoreDocument) ((ProcessWorkflowInstance) getWorkflowInstance()).getDocument();
		// The table component is the document's default widget registered under the view's name,
		// and the cast assumes it is an input table.
		BaseInputTableComponent component = (BaseInputTableComponent)coreDocument.getDefaultWidget(getView().getName());

		if (component == null) {
			return;
		}

		// Only workflow tables add InlineEditingDocumentExtension to the parent document's
		// extension map; resource tables do not.
		if (component instanceof WorkflowTableInputComponent) {
			coreDocument.getExtensionMap().addExtensionClass(InlineEditingDocumentExtension.class.getName());
		}

		// Rows become selectable only when removal is allowed. Built-in edit and image links are
		// turned off because editing happens inside the cells.
		component.setSelectable(component.isAllowRemove());
		component.setAllowEdit(false);
		component.setAllowImages(false);
		// disableDeletion has not been parsed yet and is still false here, so this call leaves
		// allowRemove unchanged. The same call after the parameter block applies the parsed value.
		component.setAllowRemove((component.isAllowRemove() && !disableDeletion));
		isEditable = component.isEditable();

		try {
			// When the instance is locked and the logged-on user is not among its lockers, the
			// rows become read-only. Any failure during the check keeps the component's own
			// editable flag.
			boolean isLocked = getWorkflowInstance().isLocked(getWorkflowModule().getLoggedOnUserContext());
			if (isLocked) {
				Collection<IUser> systemLockedByUsers = getWorkflowInstance().lockedBy(getWorkflowModule().getLoggedOnUserContext());
				if (!systemLockedByUsers.contains(getWorkflowModule().getLoggedOnUser())) {
					isEditable = false;
				}
			}
		} catch (Throwable t) {
			// Nothing to do
		}
		
		// ------------- BEGIN Parameters

		if (StringUtils.isNotEmpty(component.getAdditionalParameters())) {
			//Each property is separated with a \n and the eventual Carriage Return
			additionalParameters = Maps.asMap(component.getAdditionalParameters(), "\n", "=");

			// *** Number of Events
			String numberOfEvents = additionalParameters.get(PARAMETER_NUMBER_OF_EVENTS);
			// Parameters are split on newlines only, so CRLF text leaves a carriage return on each
			// value; it is removed before the value is tested.
			numberOfEvents = StringUtils.replaceAll(numberOfEvents, "\r", "");
			if (StringUtils.isNotEmpty(numberOfEvents)) {
				// A non-numeric value throws NumberFormatException out of init, because this parse
				// sits outside any try block.
				int customMaxNumberOfEvents = Integer.parseInt(numberOfEvents); // custom
				int actualMaxNumberOfEvents = 5000; //default value
				// Reads the navigator's current limit through reflection and falls back to 5000
				// when the field is missing or not an Integer. For example, with a current value
				// of 5000, a parameter of 8000 raises the limit to 8000, while 3000 leaves it at
				// 5000: the limit is only ever raised here.
				Field maxNumberOfEventsField = ReflectUtils.findField(Navigator.class, "maxNumberOfEvents");
				try {
					if (maxNumberOfEventsField != null) {
						Object obj = maxNumberOfEventsField.get(Navigator.getNavigator());//current value
						if (obj instanceof Integer) {
							actualMaxNumberOfEvents = ((Integer) obj);
						}
					}
				} catch (Exception e) {
					//Keep default value
				}

				if(actualMaxNumberOfEvents < customMaxNumberOfEvents) {
					Navigator.getNavigator().setMaxNumberOfEvents(customMaxNumberOfEvents);
				}
			}

			// *** Actions Mode
			String actionsMode = additionalParameters.get(PARAMETER_ACTIONS_MODE);
			actionsMode = StringUtils.replaceAll(actionsMode, "\r", "");
			// Only "list" or "menu" replace the default. Any other text is ignored without a
			// message.
			if (StringUtils.isNotEmpty(actionsMode) && (ACTIONS_MODE_LIST.equals(actionsMode) || ACTIONS_MODE_MENU.equals(actionsMode))) {
				this.actionsMode = actionsMode; // custom
			}

			// *** Form Name
			String formName = additionalParameters.get(PARAMETER_FORM_NAME);
			formName = StringUtils.replaceAll(formName, "\r", "");
			if (StringUtils.isNotEmpty(formName)) {
				this.formName = formName; // custom
			}

			// *** Editable Fields
			String editableFieldsParam = additionalParameters.get(PARAMETER_EDITABLE_FIELDS);
			editableFieldsParam = StringUtils.replaceAll(editableFieldsParam, "\r", "");
			if (StringUtils.isNotEmpty(editableFieldsParam)) {
				// For example, "price;qty" gives [price, qty] and "none" gives null. The list that
				// Arrays.asList returns is fixed-size.
				editableFields = PARAMETER_NONE_VALUE.equals(editableFieldsParam) ? null : Arrays.asList(editableFieldsParam.split(";"));
			}

			// *** Throw Event field
			String throwEventFieldsParam = additionalParameters.get(PARAMETER_THROW_EVENT_FIELDS);
			throwEventFieldsParam = StringUtils.replaceAll(throwEventFieldsParam, "\r", "");
			// When throw-event-fields is omitted but editable-fields is set, both fields end up
			// sharing the same list object. For example, editable-fields=none with no
			// throw-event-fields makes both null, so nothing throws events.
			if (StringUtils.isNotEmpty(throwEventFieldsParam) ) {
				throwEventFields = PARAMETER_NONE_VALUE.equals(throwEventFieldsParam) ? null : Arrays.asList(throwEventFieldsParam.split(";"));				
			} else if (StringUtils.isNotEmpty(editableFieldsParam)) {
				// Force to use the same value
				throwEventFields = editableFields;
			}

			// *** Exclude Fields when Copying
			String excludeFieldsParam = additionalParameters.get(PARAMETER_EXCLUDE_FIELDS);
			excludeFieldsParam = StringUtils.replaceAll(excludeFieldsParam, "\r", "");
			if (StringUtils.isNotEmpty(excludeFieldsParam)) {
				excludeFields = Arrays.asList(excludeFieldsParam.split(";"));
			}
			
			// *** Fields to Copy
			String copyFieldsParam = additionalParameters.get(PARAMETER_COPY_FIELDS);
			copyFieldsParam = StringUtils.replaceAll(copyFieldsParam, "\r", "");
			if (StringUtils.isNotEmpty(copyFieldsParam)) {
				// A "*" entry is kept as it is; the duplicate action replaces it with every
				// non-system property name.
				copyFields = Arrays.asList(copyFieldsParam.split(";"));
			}

			// *** Fields Mapping
			String mappingFieldsParam = additionalParameters.get(PARAMETER_MAPPING_FIELDS);
			mappingFieldsParam = StringUtils.replaceAll(mappingFieldsParam, "\r", "");
			if (StringUtils.isNotEmpty(mappingFieldsParam)) {
				// Pairs are separated by ';' and each pair by '|', so "aa|bb;cc|dd" is meant to
				// give aa→bb and cc→dd.
				mappingFields = Maps.asMap(mappingFieldsParam, ";", "\\|");
			}
			
			// *** Disable deletion or not
			String disableDeletionParam = additionalParameters.get(PARAMETER_DISABLE_DELETION);
			disableDeletionParam = StringUtils.replaceAll(disableDeletionParam, "\r", "");
			if (StringUtils.isNotEmpty(disableDeletionParam)) {
				// Any value other than "true", ignoring case, sets deletion back to enabled.
				disableDeletion = "true".equalsIgnoreCase(disableDeletionParam);// custom
			}
			
		}

		// ------------- END Parameters
		component.setAllowRemove((component.isAllowRemove() && !disableDeletion));
		
		// Every failure while resolving the form is wrapped in an SDKException, including the
		// exception Validate throws when an editable table has no form.
		try {
			if (component instanceof WorkflowTableInputComponent) {

				// Add the table stylesheet matching the current container
				if (Navigator.getNavigator().getCurrentNavigation() != null) {
					// Picks the EasySite stylesheet inside an EasySite container and the portal
					// stylesheet in every other case. Nothing is added when there is no current
					// navigation.
					if (Navigator.getNavigator().getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE)
						((CtlAbstractNavigation) Navigator.getNavigator().getCurrentNavigation()).addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-table-site.css");
					else
						((CtlAbstractNavigation) Navigator.getNavigator().getCurrentNavigation()).addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-table-portal.css");
				}

				IWorkflowContainer workflowContainer = (IWorkflowContainer)((WorkflowTableInputComponent) component).getWorkflowContainer();
				// Walks the container's workflows visible to the logged-on user and keeps the
				// first sub form named formName, so iteration order decides between several
				// matches.
				Collection<IWorkflow> workflows = CollectionUtils.cast(getWorkflowModule().getWorkflows(getWorkflowModule().getLoggedOnUserContext(), workflowContainer), IWorkflow.class);

				//Retrieve the corresponding workflow
				for (final Iterator<IWorkflow> i = workflows.iterator(); i.hasNext();) {
					IWorkflow curs = i.next();
					this.form = getWorkflowModule().getSubForm(getWorkflowModule().getLoggedOnUserContext(), curs , this.formName);

					if(this.form != null) {
						break;
					}
				}	
				
				// Only editable tables require a form. A read-only table may leave form null,
				// which makes onPrepareItem return early for every row.
				if (((WorkflowTableInputComponent) component).isEditable()) {
					Validate.notNull(this.form, "Unable to retrieve the form!");
				}
			
			} else if (component instanceof ResourceTableInputComponent) {
				// Resource tables take their form from the resource definition of the table's
				// property.
				IResourceDefinition resourceDefinition = ((IProperty)component.getProperty()).getDefinition();
				Validate.notNull(resourceDefinition, "Unable to retrieve the resource definition!");
				this.form = getWorkflowModule().getForm(getWorkflowModule().getLoggedOnUserContext(), resourceDefinition, this.formName);

				if (((ResourceTableInputComponent) component).isEditable()) {
					Validate.notNull(this.form, "Unable to retrieve the form!");
				}
			}
		} catch (Exception e) {
			// Wrap into an SDKException keeping the root cause
			throw new SDKException(e);
		}
	}

	/**
	 * Receives the view's model columns and first records their formulas. For editable rows it
	 * drops the select column when deletion is off. Resource tables get their own create handler
	 * and a duplicate button, while workflow tables get a trailing "workflowActions" column of
	 * type -1, which displayWorkflowActions fills. For read-only rows it removes the create button
	 * and the first two list view columns.
	 */
	@Override
	public void onPrepareColumns(@SuppressWarnings("rawtypes") List viewModelColumns) {
		super.onPrepareColumns(viewModelColumns);

		for (@SuppressWarnings("unchecked")
		Iterator<ViewModelColumn> iterator = viewModelColumns.iterator(); iterator.hasNext();) {
			ViewModelColumn viewModelColumn = iterator.next();
			// Formulas are recorded before any early return, so they exist even without a workflow
			// instance.
			columnFormulas.put(viewModelColumn.getName(), viewModelColumn.getFormula());
		}

		if (getWorkflowInstance() == null) {
			return;
		}

		BaseInputTableComponent component = (BaseInputTableComponent)((CoreDocument) ((ProcessWorkflowInstance) getWorkflowInstance()).getDocument()).getDefaultWidget(getView().getName());

		if (component == null) {
			return;
		}

		if (isEditable && component.isEditable()) {			
			
			// Suppression de la colonne select si la suppression n'est pas possible
			try {
				// By operator precedence this reads as (neither remove nor select allowed, and
				// columns present) or disableDeletion, and in both cases column 0 is taken to be
				// the select column. Errors such as removing from an empty column list are
				// swallowed.
				if ((!component.isAllowRemove() && !component.isSelectable()) && !getView().getListView().getColumns().isEmpty() || disableDeletion) {
					getView().getListView().getColumns().remove(0);
				}
			} catch (Exception e1) {
				// Do nothing
			}

			if (component instanceof ResourceTableInputComponent) {
				CtlButton deleteButton = (CtlButton)getView().getButton("delete");
				// The view's delete button is removed only when deletion is disabled by parameter.
				if (deleteButton != null && disableDeletion) {
					// The delete button not useful anymore
					getView().removeButton("delete");
				}
				
				CtlButton createButton = (CtlButton)getView().getButton("create");
				if (createButton != null) {

					// Replace the default creation by our own implementation
					createButton.removeActionListeners();
					createButton.addActionListener(new ActionListener() {
						@Override
						public void onClick(ActionEvent actionEvent) {
							try {
								// A new linked resource is created for the table named after the
								// view and attached to the parent instance before the event fires.
								ILinkedResource linkedResource = getWorkflowModule().createLinkedResource(getWorkflowInstance(), getView().getName());
								getWorkflowInstance().addLinkedResource(linkedResource);
								
								try {
									// The CellEvent carries the new row and its sys_Creator value
									// so that extensions handling onFieldChanged for the table
									// field can tell which row changed. It is cleared in finally
									// so it cannot leak into later events if firing throws.
									CellEvent.buildCellEvent(null, null, linkedResource, linkedResource.getDefinition().getProperty("sys_Creator"), linkedResource.getCreatedBy());
									CoreDocument coreDocument = (CoreDocument) ((ProcessWorkflowInstance) getWorkflowInstance()).getDocument();
									coreDocument.fireExtensionOnFieldChanged(coreDocument.getFieldByName(getView().getName()));
								} finally {
									CellEvent.clearCellEvent();
								}
							} catch (WorkflowModuleException e) {
								LOG.error(e);
							}
						}
					});
				}

				CtlButton duplicateButton = new CtlButton("duplicate", new CtlLocalizedText("LG_KIT_DUPLICATE_BUTTON"));
				duplicateButton.addActionListener(new ActionListener() {
					@Override
					public void onClick(ActionEvent actionEvent) {
						try {
							// Copies are made with the sysadmin context rather than the logged-on
							// user's.
							IContext sysadminContext = getWorkflowModule().getSysadminContext();
							List<CtlListView.Item> selectedItems = getView().getListView().getSelectedItems();
							
							// With no row selected, an alert is shown and nothing is copied.
							if (selectedItems.size() < 1) {
								Navigator.getNavigator().getRootNavigator().showAlertBox(getWorkflowModule().getStaticString("LG_KIT_ERROR_NO_ITEM_SELECTED"));
								return;
							}
														
							// The first selected row's definition supplies the property names and
							// the properties used in the events for every copy. A first row
							// without a resource stops the whole action.
							IResource firstResource = ((CoreDocument)selectedItems.iterator().next().getParam()).getResource();
							
							if (firstResource == null) {
								return;
							}
							
							IResourceDefinition resourceDefinition = firstResource.getDefinition();
							Collection<IProperty> properties = CollectionUtils.cast(resourceDefinition.getProperties(), IProperty.class);
							
							// Collect the names of all the properties of the resource
							List<String> propertyNames = new ArrayList<String>();
							for (IProperty property : properties) {
								// System properties are left out, so a "*" copy list covers only
								// user-defined properties.
								if (!((Property)property).isSystem() ){ // Do not copy system properties
									propertyNames.add(property.getName());
								}
							}
							
							// Each selected row gives one new linked resource, and rows without a
							// resource are skipped.
							for (CtlListView.Item item : selectedItems) {
								IResource sourceResource = ((CoreDocument)item.getParam()).getResource();
								
								if (sourceResource == null) {
									continue;								
								}
								
								ILinkedResource targetResource = getWorkflowModule().createLinkedResource(getWorkflowInstance(), getView().getName());
								
								// A non-empty exclude list copies everything except those fields
								// (with the extra TRUE flag), and copyFields is used only when
								// there are no exclusions. For example, fields-to-exclude=a with
								// fields-to-copy=b runs only the exclude branch.
								if (excludeFields != null && !excludeFields.isEmpty()) {
									ResourceUtils.copyResource(getWorkflowModule(), sysadminContext, sourceResource, targetResource, excludeFields, Boolean.TRUE);
								} else if (copyFields!= null && !copyFields.isEmpty()) {
									if (copyFields.contains("*")) {
										// Overwrites the field itself, so later clicks use the
										// concrete name list rather than "*".
										copyFields = propertyNames;
									}
									ResourceUtils.copyResource(getWorkflowModule(), sysadminContext, sourceResource, targetResource, copyFields);
								}
								if(mappingFields != null && !mappingFields.isEmpty()) {
									ResourceUtils.copyResource(getWorkflowModule(), sysadminContext, sourceResource, targetResource, mappingFields);
								}
								getWorkflowInstance().addLinkedResource(targetResource);
								
								// Propagate the event for the copied fields of the resource.
								for (String copyField : copyFields) {
									try {
										CellEvent.buildCellEvent(null, null, targetResource, resourceDefinition.getProperty(copyField), targetResource.getValue(copyField));
										CoreDocument coreDocument = (CoreDocument) ((ProcessWorkflowInstance) getWorkflowInstance()).getDocument();
										coreDocument.fireExtensionOnFieldChanged(coreDocument.getFieldByName(getView().getName()));
									} finally {
										CellEvent.clearCellEvent();
									}
								}
							}
						} catch (Exception e) {
							// Errors are only logged. Copies attached before the failing row stay
							// on the instance.
							LOG.error(e);
						}
					}
				});
				// The duplicate button goes at the end of the view's button container.
				getView().getButtonsContainer().addLast(duplicateButton);
			} else if (component instanceof WorkflowTableInputComponent) {
				// If a "workflowActions" column already exists, its type is set to -1; otherwise
				// one is appended as the last column with an empty label.
				boolean columnToAdd = true;
				for (Iterator<ViewModelColumn> i = viewModelColumns.iterator(); i.hasNext();) {
					ViewModelColumn viewModelColumn = i.next();
					if (StringUtils.equals("workflowActions", viewModelColumn.getName())) {
						viewModelColumn.setType(-1);
						columnToAdd = false;
						break;
					}
				}
				if (columnToAdd) {
					viewModelColumns.add(viewModelColumns.size(), new ViewModelColumn("workflowActions", "", -1));
				}
			}
		}
		// Le "create" est supprime si la liste n'est pas editable et on évite l'apparition du checkbox (colonne "Selection") dans "Title"
		else {
			// In this read-only branch the create button is removed, so no new rows can be added.
			CtlButton createButton = (CtlButton)getView().getButton("create");
			if (createButton != null) {
				getView().removeButton("create");
			}

			// Repeats the flag setup done in init, so the table shows no edit or image links here
			// either.
			component.setSelectable(component.isAllowRemove());
			component.setAllowEdit(false);
			component.setAllowImages(false);
			
			// The first two columns are dropped to hide the selection checkbox, and errors such as
			// a list shorter than two columns are ignored.
			try {
				getView().getListView().getColumns().remove(0);
				getView().getListView().getColumns().remove(0);
			} catch (Exception e1) {
				// On ne fait rien
			}
		}
	}
	
	/**
	 * Called for each row. It does nothing without a workflow instance, a table component or a
	 * resolved form. For editable rows it builds the form's field components, makes sure workflow
	 * rows are locked by the user and have actions, then binds each editable component to the
	 * row's resource, cell and document field and loads its value. Read-only rows only lose their
	 * properties button.
	 */
	public void onPrepareItem(ViewItem viewItem) {

		if (getWorkflowInstance() == null) {
			return;
		}

		BaseInputTableComponent component = (BaseInputTableComponent)((CoreDocument) ((ProcessWorkflowInstance) getWorkflowInstance()).getDocument()).getDefaultWidget(getView().getName());

		if (component == null) {
			return;
		}

		if (this.form == null) {
			return;
		}
		
		if (disableDeletion) {
			// With deletion disabled, each row loses its delete button, editable or not.
			viewItem.getViewModelItem().removeButton("delete");
		}

		if (isEditable && component.isEditable()) {
			try {
				// The properties button is removed because the row is edited in place.
				viewItem.getViewModelItem().removeButton("properties");

				// Builds the form's widget tree from the cached custom form of the native form
				// object, then collects its field components at any depth. A form without field
				// components leaves the row as it is.
				CustomFormObject customFormObject = CustomFormCache.getCustomFormObject((Form) this.form.getNativeObject());
				IBlock rootWidget = EasySitePageHelper.getFormWidget(customFormObject.getRootBlock(), (Form) this.form);
				List<IWidget> widgets = rootWidget.getChildrenRecursively(IFieldComponent.class);
				if (widgets == null || widgets.isEmpty()) {
					return;
				}

				// Linked resource rows count as held by the user. Only storage resource rows,
				// which are the documents of a workflow table, are checked for a lock.
				boolean isLockedByLoggedOnUser = true;
				if (viewItem.getResource() instanceof ProcessStorageResource) {
					IContext ctx = getWorkflowModule().getLoggedOnUserContext();
					IWorkflowInstance workflowInstanceItem = ((ProcessStorageResource)viewItem.getResource()).getDocument().getWorkflowInstance();
					isLockedByLoggedOnUser = workflowInstanceItem.lockedBy(ctx).contains(ctx.getUser());
					if (!isLockedByLoggedOnUser) {
						// Tries to lock the row's instance for the user (the lock call is given
						// 90). If the user still does not hold the lock afterwards, the row stays
						// read-only.
						workflowInstanceItem.lock(ctx, 90);
						isLockedByLoggedOnUser = workflowInstanceItem.lockedBy(ctx).contains(ctx.getUser());
					}
				}

				if (!isLockedByLoggedOnUser) {
					return;
				}

				if (viewItem.getResource() instanceof ProcessStorageResource) {
					// Workflow rows with no current task, or whose task has no actions, are not
					// made editable; displayWorkflowActions returns 0 for them.
					int numberOfActions = displayWorkflowActions(viewItem, component);
					if (numberOfActions < 1) {
						return;
					}
				}

				for (IWidget widget : widgets) {
					// The cast assumes every field component of the form is a BaseInputComponent.
					BaseInputComponent inputComponent = (BaseInputComponent) widget;
					IProperty componentProperty = (IProperty)((BaseInputComponent) inputComponent).getProperty();
					// Components without a property, or set read-only in the form, are skipped and
					// their cells keep their default content.
					if (componentProperty != null && inputComponent.isEditable() ) {
						// The value is read from the row resource before the component is rebound
						// to that row.
						Object value = viewItem.getResource().getValue(inputComponent.getPropertyName());
						// Events are switched on whenever the throw-event list is not null, and
						// the next checks narrow that down. For example, with editable-fields=qty,
						// the price component becomes read-only and qty stays editable.
						inputComponent.setThrowEvents(throwEventFields != null);

						if (editableFields != null && !editableFields.isEmpty() && !editableFields.contains(componentProperty.getName())) {
							inputComponent.setEditable(false);
						}

						if (throwEventFields != null && !throwEventFields.isEmpty() && !throwEventFields.contains(componentProperty.getName())) {
							inputComponent.setThrowEvents(false);
						}
						// Custom input components are placed and bound inside setComponentValue
						// through their inner component.
						if (!(inputComponent instanceof CustomInputComponent)) {
							inputComponent.setParam(viewItem.getResource());

							// The cell key is looked up in this order: the plain name, then
							// .label, .fullName and .sys_Title. The first key present receives the
							// component. If none matches, the component still gets its value but
							// shows in no cell.
							if (viewItem.getViewModelItem().containsKey(inputComponent.getPropertyName())) {
								viewItem.getViewModelItem().setValue(inputComponent.getPropertyName(), inputComponent);
							} else if (viewItem.getViewModelItem().containsKey(inputComponent.getPropertyName() + ".label")) {
								viewItem.getViewModelItem().setValue(inputComponent.getPropertyName() + ".label", inputComponent);
							} else if (viewItem.getViewModelItem().containsKey(inputComponent.getPropertyName() + ".fullName")) {
								viewItem.getViewModelItem().setValue(inputComponent.getPropertyName() + ".fullName", inputComponent);
							} else if (viewItem.getViewModelItem().containsKey(inputComponent.getPropertyName() + ".sys_Title")) {
								viewItem.getViewModelItem().setValue(inputComponent.getPropertyName() + ".sys_Title", inputComponent);
							}

							// File components are not bound to document fields.
							if (!(inputComponent instanceof FileInputComponent)) {
								CoreDocument line = null;
								if (viewItem.getResource() instanceof ProcessLinkedResource) {
									line = (CoreDocument)((ProcessLinkedResource)viewItem.getResource()).getDocument();
								} else if (viewItem.getResource() instanceof ProcessStorageResource) {
									line = (CoreDocument)((ProcessStorageResource)viewItem.getResource()).getDocument();
								}
								// The row document's field of the same name also gets the change
								// listener, so later changes to that field refresh this component.
								AbstractField field = (AbstractField)line.getFieldByName(inputComponent.getPropertyName());
								field.addChangeListener(changeListener);
								// Reads the component's "aggregate" field through reflection. When
								// it holds a ListFieldComponent, that is initialised with the row
								// field and its list connection is checked. Any failure is
								// ignored.
								Field reflectField = ReflectUtils.findField(inputComponent.getClass(), "aggregate");
								if (reflectField != null) {
									try {
										Object obj = reflectField.get(inputComponent);
										if (obj instanceof ListFieldComponent) {
											ListFieldComponent listFieldComponent = (ListFieldComponent) obj;
											listFieldComponent.init(field);
											listFieldComponent.checkListConnection();
										}
									} catch (Exception e) {
										// Nothing to do
									}
								}

								// Fields backed by a list record their list binds under the row's
								// id, so that edits to the bound properties in this row can fire
								// list changes.
								if (field instanceof CoreField) {
									CoreField coreField = (CoreField)field;
									com.galtefen.vdp.lists.domain.List list = coreField.getProperty().getList();
									if (list != null) {
										cascadingListField(viewItem.getResource().getId(), coreField, list);
									}
								}

								// The field's widgets are cleared first, then the component is
								// registered on the row document only when the document has no
								// widget under that name yet.
								field.clearWidgets();
								//Make sure the document don't already have a different widget for this field
								Collection<Widget> fieldWidget = line.getWidgets(inputComponent.getPropertyName());
								if (fieldWidget == null || fieldWidget.isEmpty()) {
									line.addWidget(inputComponent.getPropertyName(), inputComponent);
								}
							}
						}

						// The value is pushed only after the binding steps, so a field change
						// fired later can find the component through the field's widgets.
						setComponentValue(viewItem, viewItem.getResource(), inputComponent, value);

						// Only editable components listen for changes, and the ones that throw
						// events are also registered with the navigator.
						if (inputComponent.isEditable()) {
							inputComponent.addChangeListener(changeListener);
							if (inputComponent.isThrowEvents()) {
								Navigator.getNavigator().registerWidget(inputComponent);
							}
						}
					}
				}
			} catch (WorkflowModuleException e) {
				throw new SDKException(e);
			}
		} else {
			viewItem.getViewModelItem().removeButton("properties");
		}
	}

	/**
	 * Returns how many actions the row's current task offers, or 0 when the table is not a
	 * workflow table, the row is not a storage resource, or the user has no current task. One
	 * action gives a single button. More actions give a list of buttons or a popup menu, depending
	 * on actionsMode. Each control carries a TransitionContext, and its id is the action name
	 * followed by the row id's text, so ids differ between rows.
	 */
	@SuppressWarnings("unchecked")
	private int displayWorkflowActions(final ViewItem viewItem, final BaseInputTableComponent component) throws WorkflowModuleException {
		int numberOfActions = 0;
		if (component instanceof WorkflowTableInputComponent && viewItem.getResource() instanceof ProcessStorageResource) {
			CoreDocument document = ((ProcessStorageResource)viewItem.getResource()).getDocument();
			IWorkflowInstance workflowInstanceItem = document.getWorkflowInstance();
			ITaskInstance taskInstance = workflowInstanceItem.getCurrentTaskInstance(getWorkflowModule().getLoggedOnUserContext());
			if (taskInstance != null) {
				Collection<IAction> actions = CollectionUtils.cast(taskInstance.getTask().getActions(), IAction.class);

				numberOfActions = actions.size();
				// With 0 actions this test fails, so list mode stores an empty ListBlock and menu
				// mode an empty menu, and the caller then stops because the count is below 1.
				if (numberOfActions == 1) { // Only one action on the workflow
					IAction action =  actions.iterator().next();

					final TransitionContext transitionContext = new TransitionContext(viewItem.getResource(), document, taskInstance, action);
					CtlButton actionButton = new CtlButton(action.getName() + viewItem.getResource().getId().toString(), new CtlText(action.getLabel()));
					actionButton.setParam(transitionContext);
					actionButton.addActionListener(new ActionListener() {
						@Override
						public void onClick(final ActionEvent event) {
							onClickWorkflowAction(event);
						}
					});

					viewItem.getViewModelItem().setValue("workflowActions", actionButton);
				} else if (ACTIONS_MODE_LIST.equals(this.actionsMode)) {
					ListBlock listBlock = new ListBlock();

					for (IAction action : actions) {

						final TransitionContext transitionContext = new TransitionContext(viewItem.getResource(), document, taskInstance, action);
						CtlButton actionButton = new CtlButton(action.getName() + viewItem.getResource().getId().toString(), new CtlText(action.getLabel()));
						actionButton.setParam(transitionContext);
						actionButton.addActionListener(new ActionListener() {
							@Override
							public void onClick(final ActionEvent event) {
								onClickWorkflowAction(event);
							}
						});

						listBlock.addChild(actionButton);
					}
					viewItem.getViewModelItem().setValue("workflowActions", listBlock);
				} else if (ACTIONS_MODE_MENU.equals(this.actionsMode)) {

					// Each menu item gets a style made of "intervene-" and the action name, so
					// each action can be styled on its own.
					CtlPopupMenuHandler ctlPopupMenuHandler = new CtlPopupMenuHandler("interveneMenu");
					ctlPopupMenuHandler.setText(Modules.getPortalModule().getStaticString("LG_INTERVENE_MENU"));
					CtlPopupMenu ctlPopupMenu = ctlPopupMenuHandler.getPopupMenu();
					// Add all the actions to the popup menu
					for (IAction action : actions) {

						final TransitionContext transitionContext = new TransitionContext(viewItem.getResource(), document, taskInstance, action);
						CtlPopupMenu.CtlPopupMenuItem popupMenuItem = ctlPopupMenu.addItem(action.getName() + viewItem.getResource().getId().toString(), new CtlText(action.getLabel()));
						popupMenuItem.setParam(transitionContext);
						popupMenuItem.addStyle("intervene-" + action.getName());
						popupMenuItem.addActionListener(new ActionListener() {
							@Override
							public void onClick(final ActionEvent event) {
								onClickWorkflowAction(event);
							}
						});
					}

					viewItem.getViewModelItem().setValue("workflowActions", ctlPopupMenuHandler);
				}

				// The actions cell is styled as the last cell whenever the row has a current task.
				viewItem.getViewModelItem().setCellCssClass("workflowActions", "lastCell");
			}
		}
		
		return numberOfActions;
	}

	/**
	 * Runs when a row's action control is clicked. It first copies the cell-backed document field
	 * values of each row into its instance and saves it. It then runs the chosen transition in one
	 * transaction: before-submit handlers can veto it, and otherwise the task ends with that
	 * action, after-submit handlers run, the transaction commits and the view reloads.
	 */
	@SuppressWarnings("unchecked")
	private void onClickWorkflowAction(final ActionEvent event) {
		IContext ctx = getWorkflowModule().getLoggedOnUserContext();

		// The context is the one displayWorkflowActions stored as the clicked control's parameter.
		final TransitionContext transitionContext = (TransitionContext) ((Widget) event.getSource()).getParam();

		Collection<ViewModelColumn> viewModelColumns = ((InputTableViewModel) getView().getProvider().getModel()).getColumns();
		Collection<ViewModelItem> viewModelItems = ((InputTableViewModel) getView().getProvider().getModel()).getItems();

		// Before the transition runs, every row that shows workflow actions has its column values
		// copied from its document fields into its workflow instance and saved. Each row is saved
		// in its own transaction. A failing save is rolled back and stops the transition.
		for (ViewModelItem viewModelItem : viewModelItems) {
			Object keyObject = viewModelItem.getKey();

			// Each model item's key is the row's CoreDocument.
			CoreDocument document = (CoreDocument)keyObject;

			IWorkflowInstance wi = document.getWorkflowInstance();

			if (viewModelItem.getValue("workflowActions") != null) {
				for (ViewModelColumn viewModelColumn : viewModelColumns) {
					String columnName = viewModelColumn.getName();
					// System columns, the state column and the actions column are not copied into
					// the instance.
					if ("sys_Creator".equals(columnName) || "sys_CreationDate".equals(columnName) || "sys_Reference".equals(columnName) || 
							"sys_Title".equals(columnName) || "sys_CurrentSteps".equals(columnName) || "sys_CurrentActors".equals(columnName) ||
							"sys_PastActors".equals(columnName) || "sys_AllPastActors".equals(columnName) || "DocumentState".equals(columnName) || 
							"workflowActions".equals(columnName)) {
						continue;
					}

					ICoreField field = document.getFieldByName(columnName);
					if (field != null) {
						Object value = field.getValue();
						// Uploaded file lists are turned into DBFile collections before being
						// stored on the instance.
						value = getAcceptableValue(value);
						wi.setValue(field.getName(), value);
					}
				}

				try {
					getWorkflowModule().beginTransaction();
					wi.save(ctx);
					getWorkflowModule().commitTransaction();
				} catch (Exception e) {
					getWorkflowModule().rollbackTransaction();
					throw new SDKException(e);
				}
			}
		}

		transitionContext.getTaskInstance().getWorkflowInstance();

		// A veto rolls the transaction back and leaves the task where it was. Any exception from
		// end or the after-submit handlers also rolls back and is rethrown as an SDKException.
		try {
			getWorkflowModule().beginTransaction();
			boolean succeed = true;
			try {
				succeed = fireOnBeforeSubmit(transitionContext);
			} catch (Exception e) {
				throw new SDKException(e);
			}

			if (succeed) {
				// Ends the task with the chosen action and an empty comment.
				getWorkflowModule().end(ctx, transitionContext.getTaskInstance(), transitionContext.getAction(), "");

				try {
					fireOnAfterSubmit(transitionContext);
				} catch (Exception e) {
					throw new SDKException(e);
				}

				getWorkflowModule().commitTransaction();
				getView().refreshItems();
			} else {
				getWorkflowModule().rollbackTransaction();
			}
		} catch (Exception e) {
			getWorkflowModule().rollbackTransaction();
			throw new SDKException(e);
		}

		// Runs the view's refresh button through the resource controller when that button exists.
		CtlButton refreshButton = (CtlButton)getView().getButtonsContainer().get("refresh");
		if (refreshButton != null) {
			getResourceController().execute(refreshButton);
		}
	}

	/**
	 * Converts a list of file values into a DBFile collection that can be stored on an instance.
	 * Anything that is not a list, an empty list, or a list whose first item is not a file comes
	 * back unchanged. Only the first item decides. For example, [TempUploadFile a.pdf, DBFile b]
	 * gives [a new DBFile named a.pdf with the upload's content, b], and items of any other type
	 * are dropped.
	 */
	private Object getAcceptableValue(Object value) {
		if (value instanceof List) {
			if (((List<?>)value).isEmpty()) {
				return value;
			} else if (((List<?>)value).get(0) instanceof TempUploadFile || ((List<?>)value).get(0) instanceof DBFile) {
				Collection<DBFile> arrFiles = new ArrayList<DBFile>();
				List<Object> items = (List<Object>)value;
				for (int i = 0; i < items.size(); i++) {
					Object item = items.get(i);
					if (item instanceof TempUploadFile) {
						try {
							TempUploadFile tempUploadFile = (TempUploadFile) item;

							// Convert a TempUploadFile to a DBFile
							DBFile dbFile = new DBFile(tempUploadFile.getName(), 1);
							dbFile.setContent(tempUploadFile.getInputStream());

							arrFiles.add(dbFile);
						} catch (Exception e) {
							throw new SDKException(e);
						}
					} else if (item instanceof DBFile) {
						arrFiles.add((DBFile) item);
					}
				}
				value = arrFiles;
			}
		}
		return value;
	}

	/**
	 * Sets the WorkflowActionEvent context for the row and action, asks the parent document's
	 * extensions via onBeforeSubmit whether the action may go on, and returns their answer. The
	 * context is cleared in finally even if a handler throws.
	 */
	private boolean fireOnBeforeSubmit(final TransitionContext transitionContext) {
		boolean succeed;
		try {
			WorkflowActionEvent.buildWorkflowActionEvent(transitionContext.getResource(), transitionContext.getAction());
			CoreDocument coreDocument = (CoreDocument) ((ProcessWorkflowInstance) getWorkflowInstance()).getDocument();
			succeed = coreDocument.fireExtensionOnBeforeSubmit(transitionContext.getAction().getId(), false);
		} finally {
			WorkflowActionEvent.clearWorkflowActionEvent();
		}
		return succeed;
	}

	/**
	 * Same context handling as fireOnBeforeSubmit, for the after-submit notification; it returns
	 * nothing.
	 */
	private void fireOnAfterSubmit(final TransitionContext transitionContext) {
		try {
			WorkflowActionEvent.buildWorkflowActionEvent(transitionContext.getResource(), transitionContext.getAction());
			CoreDocument coreDocument = (CoreDocument) ((ProcessWorkflowInstance) getWorkflowInstance()).getDocument();
			coreDocument.fireExtensionOnAfterSubmit(transitionContext.getAction().getId(), false);
		} finally {
			WorkflowActionEvent.clearWorkflowActionEvent();
		}
	}

	/**
	 * Loads a value into a component by checking its type in a fixed order and casting the value
	 * to what that type expects. A value of another type, such as an Integer for a Long component,
	 * throws ClassCastException. List components first get their options from the resource's
	 * field. Custom components and both database selectors need a ViewItem and are left untouched
	 * when called with null, as the change listener does.
	 */
	public void setComponentValue(ViewItem viewItem, IResource resource, BaseInputComponent inputComponent, Object value) throws WorkflowModuleException {
		if (inputComponent instanceof LongInputComponent) {
			((LongInputComponent)inputComponent).setLongValue((Long)value);
		} else if (inputComponent instanceof TimeInputComponent) {
			((TimeInputComponent)inputComponent).setLongValue((Long)value);
		} else if (inputComponent instanceof FloatInputComponent) {
			((FloatInputComponent)inputComponent).setFloatValue((Float)value);
		} else if (inputComponent instanceof DoubleInputComponent) {
			((DoubleInputComponent)inputComponent).setDoubleValue((Double)value);
		} else if (inputComponent instanceof BigDecimalInputComponent) {
			BigDecimal bigDecimalValue;
			try {
				// Casting null succeeds and gives null. Long, Float and Double are converted: Long
				// 12 gives 12, while Double 0.1 gives the exact binary value
				// 0.1000000000000000055511151231257827.... Any other type gives null.
				bigDecimalValue = (BigDecimal)value;
			} catch (ClassCastException e) {
				bigDecimalValue = null;
				if (value != null && value instanceof Long) {
					bigDecimalValue = new BigDecimal((Long) value);
				}
				if (value != null && value instanceof Float) {
					bigDecimalValue = new BigDecimal((Float) value);
				}
				if (value != null && value instanceof Double) {
					bigDecimalValue = new BigDecimal((Double) value);
				}
			}
			((BigDecimalInputComponent)inputComponent).setNumberValue(bigDecimalValue);
		} else if (inputComponent instanceof CheckboxInputComponent) {
			// A null value shows as unchecked.
			boolean isChecked = false;
			if (value != null) {
				isChecked = ((Boolean)value);
			}
			((CheckboxInputComponent)inputComponent).setChecked(isChecked);
		} else if (inputComponent instanceof DateInputComponent) {
			((DateInputComponent)inputComponent).setDate((Date)value);
		} else if (inputComponent instanceof PeriodInputComponent) {
			((PeriodInputComponent)inputComponent).setPeriod((Period)value);
		} else if (inputComponent instanceof FileInputComponent) {
			FileInputComponent fileInputComponent = (FileInputComponent)inputComponent;
			// A single-file component receives only the first item of a non-empty collection, and
			// only if that item is a DBFile or a TempUploadFile.
			if (fileInputComponent.isSingle()) {
				if (value != null && value instanceof Collection && !((Collection)value).isEmpty()) {
					Collection<Object> files = CollectionUtils.cast(value, Object.class);
					Object file = files.iterator().next();
					if (file instanceof DBFile) {
						((FileInputComponent)inputComponent).add((DBFile)file);
					}else if(file instanceof TempUploadFile){
						((FileInputComponent)inputComponent).add((TempUploadFile)file);
					}
				}
			} else {
				// Multi-file components take the whole collection, cast to attachments.
				if (value != null && value instanceof Collection && !((Collection)value).isEmpty()) {
					((FileInputComponent)inputComponent).addAll(CollectionUtils.castToList(value, IAttachment.class));
				}
			}
		} else if (inputComponent instanceof AutocompleteListInputComponent) {
			((AutocompleteListInputComponent)inputComponent).setOptions(getListOptions(resource, inputComponent.getPropertyName()));
			((AutocompleteListInputComponent)inputComponent).setSelectedKey(value);
		} else if (inputComponent instanceof AutocompleteMultipleListInputComponent) {
			((AutocompleteMultipleListInputComponent)inputComponent).setOptions(getListOptions(resource, inputComponent.getPropertyName()));
			((AutocompleteMultipleListInputComponent)inputComponent).setSelectedKeys((Collection)value);
		} else if (inputComponent instanceof RadioInputComponent) {
			((RadioInputComponent)inputComponent).setOptions(getListOptions(resource, inputComponent.getPropertyName()));
			((RadioInputComponent)inputComponent).setSelectedKey(value);
		} else if (inputComponent instanceof CheckBoxGroupInputComponent) {
			((CheckBoxGroupInputComponent)inputComponent).setOptions(getListOptions(resource, inputComponent.getPropertyName()));
			((CheckBoxGroupInputComponent)inputComponent).setSelectedKeys((Collection)value);
		} else if (inputComponent instanceof ComboBoxInputComponent) {
			((ComboBoxInputComponent)inputComponent).setOptions(getListOptions(resource, inputComponent.getPropertyName()));
			((ComboBoxInputComponent)inputComponent).setSelectedKey(value);
		} else if (inputComponent instanceof MultipleListInputComponent) {
			((MultipleListInputComponent)inputComponent).setOptions(getListOptions(resource, inputComponent.getPropertyName()));
			((MultipleListInputComponent)inputComponent).setSelectedKeys((Collection)value);
		} else if (inputComponent instanceof SingleUserInputComponent) {
			((SingleUserInputComponent)inputComponent).init(null, null);
			((SingleUserInputComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof MultipleGroupInputComponent) {
			((MultipleGroupInputComponent)inputComponent).init(null, null);
			((MultipleGroupInputComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof SingleGroupInputComponent) {
			((SingleGroupInputComponent)inputComponent).init(null, null);
			((SingleGroupInputComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof MultipleUserInputComponent) {
			((MultipleUserInputComponent)inputComponent).init(null, null);
			((MultipleUserInputComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof SingleOrganizationInputComponent) {
			((SingleOrganizationInputComponent)inputComponent).init(null, null);
			((SingleOrganizationInputComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof MultipleOrganizationInputComponent) {
			((MultipleOrganizationInputComponent)inputComponent).init(null, null);
			((MultipleOrganizationInputComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof SingleLocalizationInputComponent) {
			((SingleLocalizationInputComponent)inputComponent).init(null, null);
			((SingleLocalizationInputComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof MultipleLocalizationInputComponent) {
			((MultipleLocalizationInputComponent)inputComponent).init(null, null);
			((MultipleLocalizationInputComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof SingleStorageDataInputComponent) {
			((SingleStorageDataInputComponent)inputComponent).init(null, null);
			((SingleStorageDataInputComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof MultipleStorageDataInputComponent) {
			((MultipleStorageDataInputComponent)inputComponent).init(null, null);
			((MultipleStorageDataInputComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof TextInputComponent){
			((TextInputComponent)inputComponent).setLabel((String)value);
		} else if (inputComponent instanceof SingleDatabaseSelectorComponent) {
			// The database selectors skip updating when there is no ViewItem. A byte array value
			// is converted into the control's form before it is set.
			if (viewItem == null) {
				return;
			}
			((SingleDatabaseSelectorComponent)inputComponent).init(null, null);
			if (value instanceof byte[]) {
				value = ((SingleDatabaseSelectorComponent)inputComponent).updateControl((byte[])value);
			}
			((SingleDatabaseSelectorComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof MultipleDatabaseSelectorComponent){
			if (viewItem == null) {
				return;
			}
			((MultipleDatabaseSelectorComponent)inputComponent).init(null, null);
			if (value instanceof byte[]) {
				value = ((MultipleDatabaseSelectorComponent)inputComponent).convertToResources((byte[]) value);
			}
			((MultipleDatabaseSelectorComponent)inputComponent).setValue(value);
		} else if (inputComponent instanceof CustomInputComponent) {
			// The inner component takes over the wrapper's property, row, editable and event
			// flags. It is then placed in the cell and bound to the row field the same way
			// onPrepareItem binds plain components. The value is loaded by calling this method
			// again, and the listener is added last.
			if (viewItem == null) {
				return;
			}
			BaseInputComponent innerComponent = ((CustomInputComponent)inputComponent).getInputComponent();

			innerComponent.setProperty(inputComponent.getProperty());
			innerComponent.setParam(resource);
			innerComponent.setEditable(inputComponent.isEditable());
			innerComponent.setThrowEvents(inputComponent.isThrowEvents());		

			if (viewItem.getViewModelItem().containsKey(innerComponent.getPropertyName())) {
				viewItem.getViewModelItem().setValue(innerComponent.getPropertyName(), innerComponent);
			} else if (viewItem.getViewModelItem().containsKey(innerComponent.getPropertyName() + ".label")) {
				viewItem.getViewModelItem().setValue(innerComponent.getPropertyName() + ".label", innerComponent);
			} else if (viewItem.getViewModelItem().containsKey(innerComponent.getPropertyName() + ".fullName")) {
				viewItem.getViewModelItem().setValue(innerComponent.getPropertyName() + ".fullName", innerComponent);
			} else if (viewItem.getViewModelItem().containsKey(innerComponent.getPropertyName() + ".sys_Title")) {
				viewItem.getViewModelItem().setValue(innerComponent.getPropertyName() + ".sys_Title", innerComponent);
			}

			if (!(innerComponent instanceof FileInputComponent)) {
				CoreDocument line = null;
				if (resource instanceof ProcessLinkedResource) {
					line = (CoreDocument)((ProcessLinkedResource)resource).getDocument();
				} else if (resource instanceof ProcessStorageResource) {
					line = (CoreDocument)((ProcessStorageResource)resource).getDocument();
				}
				AbstractField field = (AbstractField)line.getFieldByName(innerComponent.getPropertyName());
				field.addChangeListener(changeListener);
				//Make sure the document don't already have a different widget for this field
				Collection<Widget> fieldWidget = line.getWidgets(innerComponent.getPropertyName());
				if (fieldWidget == null || fieldWidget.isEmpty()) {
					// Here the widget is registered by field, whereas onPrepareItem registers it
					// by property name.
					line.addWidget(field, innerComponent);
				}
			}

			setComponentValue(viewItem, resource, innerComponent, value);

			if (innerComponent.isEditable()) {
				innerComponent.addChangeListener(changeListener);
				if (innerComponent.isThrowEvents()) {
					Navigator.getNavigator().registerWidget(innerComponent);
				}
			}
		}
	}

	/**
	 * Fires a list change on each list field of this row whose binds name the changed component's
	 * property, so that dependent lists reload. For example, if row 7's city list is bound to
	 * country, editing country in row 7 fires city's onListChanged. Both external and storage
	 * binds are checked.
	 */
	private void fireOnListChanged(BaseInputComponent component, IResource resource) {
		if( externalListBinds.get(resource.getId()) != null) {
			// on prend la liste de tout les champs ayant des liste externes
			for (Map.Entry<CoreField, List<Property>> bindEntry : externalListBinds.get(resource.getId()).entrySet()) {
				for (Property bind : bindEntry.getValue()) {
					if (StringUtils.equals(bind.getName(), ((IProperty) component.getProperty()).getName())) {
						bindEntry.getKey().fireOnListChanged();
					}
				}
			}
		}
		if( storageListBinds.get(resource.getId()) != null) {
			for (Map.Entry<CoreField, List<String>> bindEntry : storageListBinds.get(resource.getId()).entrySet()) {
				for (String bindName : bindEntry.getValue()) {
					if (StringUtils.equals(bindName, ((IProperty) component.getProperty()).getName())) {
						bindEntry.getKey().fireOnListChanged();
					}
				}
			}
		}

	}

	/**
	 * Get the value of a given input component
	 */
	public Object getComponentValue(BaseInputComponent component) {
		// Reverses setComponentValue for each component type. The database selectors convert back
		// into their stored forms (updateValue for one resource, convertToBytes for a collection).
		// Types not listed, such as the custom wrapper, give null.
		Object value = null;
		if (component instanceof LongInputComponent) {
			value = ((LongInputComponent)component).getLongValue();
		} else if (component instanceof TimeInputComponent) {
			value = ((TimeInputComponent)component).getLongValue();
		} else if (component instanceof FloatInputComponent) {
			value = ((FloatInputComponent)component).getFloatValue();
		} else if (component instanceof DoubleInputComponent) {
			value = ((DoubleInputComponent)component).getDoubleValue();
		} else if (component instanceof BigDecimalInputComponent) {
			value = ((BigDecimalInputComponent)component).getNumberValue();
		} else if (component instanceof CheckboxInputComponent) {
			value = ((CheckboxInputComponent)component).isChecked();
		} else if (component instanceof DateInputComponent) {
			value = ((DateInputComponent)component).getDate();
		} else if (component instanceof PeriodInputComponent) {
			value = ((PeriodInputComponent)component).getPeriod();
		} else if (component instanceof FileInputComponent) {
			value = ((FileInputComponent)component).getFiles();
		} else if (component instanceof AutocompleteListInputComponent) {
			value = ((AutocompleteListInputComponent)component).getSelectedKey();
		} else if (component instanceof AutocompleteMultipleListInputComponent) {
			value = ((AutocompleteMultipleListInputComponent)component).getSelectedKeys();
		} else if (component instanceof RadioInputComponent) {
			value = ((RadioInputComponent)component).getSelectedKey();
		} else if (component instanceof CheckBoxGroupInputComponent) {
			value = ((CheckBoxGroupInputComponent)component).getSelectedKeys();
		} else if (component instanceof ComboBoxInputComponent) {
			value = ((ComboBoxInputComponent)component).getSelectedKey();
		} else if (component instanceof MultipleListInputComponent) {
			value = ((MultipleListInputComponent)component).getSelectedKeys();
		} else if (component instanceof SingleUserInputComponent) {
			value = ((SingleUserInputComponent)component).getValue();
		} else if (component instanceof MultipleGroupInputComponent) {
			value = ((MultipleGroupInputComponent)component).getValue();
		} else if (component instanceof SingleGroupInputComponent) {
			value = ((SingleGroupInputComponent)component).getValue();
		} else if (component instanceof MultipleUserInputComponent) {
			value = ((MultipleUserInputComponent)component).getValue();
		} else if (component instanceof SingleOrganizationInputComponent) {
			value = ((SingleOrganizationInputComponent)component).getValue();
		} else if (component instanceof MultipleOrganizationInputComponent) {
			value = ((MultipleOrganizationInputComponent)component).getValue();
		} else if (component instanceof SingleLocalizationInputComponent) {
			value = ((SingleLocalizationInputComponent)component).getValue();
		} else if (component instanceof MultipleLocalizationInputComponent) {
			value = ((MultipleLocalizationInputComponent)component).getValue();
		} else if (component instanceof SingleStorageDataInputComponent) {
			value = ((SingleStorageDataInputComponent)component).getValue();
		} else if (component instanceof MultipleStorageDataInputComponent) {
			value = ((MultipleStorageDataInputComponent)component).getValue();
		} else if (component instanceof SingleDatabaseSelectorComponent) {
			value = ((SingleDatabaseSelectorComponent)component).getValue();
			if (value instanceof IResource) {
				value = ((SingleDatabaseSelectorComponent)component).updateValue((IResource) value);
			}
		} else if (component instanceof MultipleDatabaseSelectorComponent){
			value = ((MultipleDatabaseSelectorComponent)component).getValue();
			if (value instanceof Collection) {
				value = ((MultipleDatabaseSelectorComponent)component).convertToBytes((Collection)value);
			}
		} else if (component instanceof TextInputComponent){
			value = ((TextInputComponent)component).getLabel(); 
		}
		return value;
	}

	/**
	 * Shared by every cell component and every bound document field. An edited component first
	 * fires list changes, then, if valid, writes its value to the row resource and fires
	 * field-changed for the table field with a CellEvent. An invalid value only shows the
	 * component's error and leaves the resource unchanged. A changed document field refreshes its
	 * first widget from the field value.
	 */
	private ChangeListener changeListener = new ChangeListener() {
		@Override
		public void onChange(final ChangeEvent changeEvent) {

			if (changeEvent.getSource() instanceof BaseInputComponent) {
				BaseInputComponent component = (BaseInputComponent)changeEvent.getSource();
				IResource resource = (IResource)component.getParam();

				// Fire the list change if needed:
				fireOnListChanged(component, resource);

				// Validation comes after fireOnListChanged, so dependent lists reload even when
				// the new value is rejected.
				if (component.validate(true)) {
					Object value = getComponentValue(component);
					resource.setValue(component.getPropertyName(), value);
					try {
						CellEvent.buildCellEvent(null, component, resource, (IProperty)component.getProperty(), value);
						CoreDocument coreDocument = (CoreDocument) ((ProcessWorkflowInstance) getWorkflowInstance()).getDocument();
						coreDocument.fireExtensionOnFieldChanged(coreDocument.getFieldByName(getView().getName()));
					} finally {
						CellEvent.clearCellEvent();
					}
				} else {
					component.inform(component.getErrorInfo());
				}
			} else if (changeEvent.getSource() instanceof AbstractField) {
				// Refresh the component from the field value
				AbstractField field = (AbstractField)changeEvent.getSource();
				// Assumes the field's first widget is the cell component registered in
				// onPrepareItem and that its parameter is the row resource.
				BaseInputComponent component = (BaseInputComponent) field.getWidgets().iterator().next();
				IResource resource = (IResource)component.getParam();

				try {
					// A null ViewItem makes setComponentValue skip database selectors and custom
					// components during this refresh.
					setComponentValue(null, resource, component, field.getValue());
				} catch (WorkflowModuleException e) {
					LOG.error(e);
				}
			}
		}
	};

	/**
	 * Returns the field's options for this resource, or an empty list when the workflow module
	 * fails.
	 */
	private Collection<? extends IOptionList.IOption> getListOptions(IResource resource, String fieldName) {
		Collection<? extends IOptionList.IOption> options = new ArrayList<IOptionList.IOption>();

		try {
			options = getWorkflowModule().getList(resource, fieldName);
		} catch (WorkflowModuleException e) {
			// Nothing to do
		}

		return options;
	}

	/**
	 * Makes sure this row has entries in both bind maps, then records the field's binds under the
	 * list type that the inline comments mark as external or storage. Lists with no binds record
	 * nothing. A later call for the same field replaces its earlier binds.
	 */
	private void cascadingListField(IStorageKey key, CoreField field, com.galtefen.vdp.lists.domain.List list){
		Map<CoreField, List<Property>> externalListsWithBinds = externalListBinds.get(key);
		if( externalListsWithBinds == null) {
			externalListsWithBinds = new HashMap<CoreField, List<Property>>();
			externalListBinds.put(key, externalListsWithBinds);
		}
		Map<CoreField, List<String>> storageListsWithBinds = storageListBinds.get(key);
		if( storageListsWithBinds == null) {
			storageListsWithBinds = new HashMap<CoreField, List<String>>();
			storageListBinds.put(key, storageListsWithBinds);
		}
		if(list != null  && list.getType() == 802) {//EXTERNAL

			List<Property> binds = list.getExternalListBinds();
			if( !binds.isEmpty()) {
				externalListsWithBinds.put( field, binds );
			}
		}else if(list != null  && list.getType() == 803) {//STORAGE
			List<String> binds = list.getStorageListBinds();
			if( !binds.isEmpty()) {
				storageListsWithBinds.put( field, binds );
			}
		}
	}

	/**
	 * Holds a workflow instance and its document. Both are set once in the constructor and exposed
	 * through getters only.
	 */
	public class SaveContext {
		private IWorkflowInstance workflowInstance;
		private CoreDocument document;

		public SaveContext(IWorkflowInstance workflowInstance, CoreDocument document) {
			this.workflowInstance = workflowInstance;
			this.document = document;
		}

		public IWorkflowInstance getWorkflowInstance() {
			return this.workflowInstance;
		}

		public CoreDocument getDocument() {
			return this.document;
		}
	}


	/**
	 * Stored as the parameter of each action control. onClickWorkflowAction reads its task and
	 * action to end the task, and its resource and action build the WorkflowActionEvent.
	 */
	public class TransitionContext {
		private IResource resource;
		private CoreDocument document;
		private ITaskInstance taskInstance;
		private IAction action;

		public TransitionContext(IResource resource, CoreDocument document, ITaskInstance taskInstance, IAction action) {
			this.resource = resource;
			this.document = document;
			this.taskInstance = taskInstance;
			this.action = action;
		}
		public IResource getResource() {
			return this.resource;
		}

		public CoreDocument getDocument() {
			return this.document;
		}

		public ITaskInstance getTaskInstance() {
			return this.taskInstance;
		}

		public IAction getAction() {
			return this.action;
		}
	}

}

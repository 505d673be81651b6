/*
 * Adds extra permissions to documents in confidential catalogs. onAfterLoad reads settings keyed
 * by ADD_PERMISSIONS_PREFIX plus the workflow container name. It decides whether the current user
 * gets an add-permissions button, places that button in button container 1, and registers change
 * listeners on the configured fields. Those listeners set needToUpdateSecurityDocument, and a
 * change to the enable-readers field clears the other permission fields. On save or submit, as
 * chosen by the configured event names, applyPermissions gathers users, groups, organizations and
 * a profile from document fields or workflow-instance values and passes them to
 * WorkflowInstanceUtils.addPermissions. onAfterLoad must run first, because the later steps read
 * the field names and flags it fills.
 */
package com.jallera.kit.ui.extensions.document;

import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.core.document.fields.CheckBoxField;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.utils.ConfigurationUtils;
import com.jallera.kit.utils.WorkflowInstanceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AddPermissionsDocumentExtension extends BaseDocumentExtension {

	/**
	 * Name of the body block that the add-permissions button shows and hides.
	 */
	public static final String TEMP_FIELD_DISPLAY_READERS_FRAGMENT = "tmp_display_readers_fragment";

	public static final String ADD_PERMISSIONS_PREFIX = "vdoc.kit.behaviors.document.permissions.";

	public static final String FIELD_FORCE_SAVE = "";  

	public static final String FIELD_ENABLE_READERS = "";

	public static final String FIELD_USER = "";
	public static final String FIELD_USERS = "";
	public static final String FIELD_GROUP = "";
	public static final String FIELD_GROUPS = "";
	public static final String FIELD_ORGANIZATION = "";
	public static final String FIELD_ORGANIZATIONS = "";
	public static final String FIELD_PROFIL = "";

	/** The logger */
	private final static Logger LOG = Logger.getLogger(AddPermissionsDocumentExtension.class);

	private static final String BUTTON_ADD_PERMISSIONS = "addPermissions";

	/**
	 * Set to true by the change listener of any watched field; applyPermissions only acts when
	 * this flag or forcePermissionValue is true.
	 */
	boolean needToUpdateSecurityDocument = false;

	/**
	 * True when the configured forcePermission value equals "true", ignoring case. It makes
	 * applyPermissions run without any field change and lets permissions be collected even when
	 * the enable-readers value is false.
	 */
	private boolean forcePermissionValue; 


	private String enableReadersFieldName;

	//Field
	private String userFieldName;
	private String usersFieldName;

	private String groupFieldName;
	private String groupsFieldName;

	private String organizationFieldName;
	/**
	 * Filter passed with the single organization; it is read from configuration only when
	 * organizationFieldName is set, and defaults to 1.
	 */
	private int organizationFilter = 1;

	private String organizationsFieldName;
	/**
	 * Filter passed with the combined users/groups/profiles/organizations call; it is read only
	 * when organizationsFieldName is set, and defaults to 1.
	 */
	private int organizationsFilter = 1;

	/**
	 * Permission level read from configuration (default 0) and passed unchanged to every
	 * addPermissions call.
	 */
	private int permissionLevels = 0;

	private String profilFieldName;

	/**
	 * Current visibility of the readers fragment; it starts hidden, so the first click shows it.
	 */
	private boolean showDisplayReaderSubForm = false;

	/**
	 * Each click flips showDisplayReaderSubForm and applies the new state to the body block, so
	 * clicks alternate between show and hide.
	 */
	protected ActionListener showDisplayReaderSubFormActionListener = new ActionListener() {

		public void onClick(ActionEvent event) {
			showDisplayReaderSubForm = !showDisplayReaderSubForm;
			getResourceController().showBodyBlock(TEMP_FIELD_DISPLAY_READERS_FRAGMENT, showDisplayReaderSubForm);
		}
	};

	/**
	 * Lifecycle event names that trigger applyPermissions. The list stays empty unless the catalog
	 * is confidential, so onBeforeSave and onBeforeSubmit then skip applyPermissions entirely.
	 */
	private List<String> methods = new ArrayList<String>();


	private boolean isConfidentialCatalog = false;

	@Override
	public boolean onAfterLoad() {

		// For non-confidential catalogs the whole block is skipped: the field names stay null, no
		// button is added and no listeners are registered.
		isConfidentialCatalog = getWorkflowInstance().getCatalog().isConfidential();

		if(isConfidentialCatalog) {

			IConfiguration configuration = getWorkflowInstance().getCatalog().getConfiguration();

			String workflowContainerName = getWorkflowInstance().getWorkflow().getWorkflowContainer().getName();

			// Keys are built as prefix + container name + suffix; for a container named "expenses"
			// this gives ADD_PERMISSIONS_PREFIX + "expenses.fields.forcePermission.value".
			String sbhvFieldName = ADD_PERMISSIONS_PREFIX 
					+ workflowContainerName + ".fields.forcePermission.value";

			String sForcePermissionFieldName = ConfigurationUtils.getStringUserProperty(configuration,sbhvFieldName, "");

			forcePermissionValue = StringUtils.equalsIgnoreCase("true",sForcePermissionFieldName); 


			String sbhvFMethods = ADD_PERMISSIONS_PREFIX 
					+ workflowContainerName + ".methods.event.name";

			// Semicolon-separated list that defaults to "onbeforesave". For example,
			// "onbeforesave;onbeforesubmit" enables both hooks. Matching uses List.contains, so it
			// is exact and case-sensitive, and entries are not trimmed: " onbeforesubmit" would
			// not match.
			String sMethod = ConfigurationUtils.getStringUserProperty(configuration,sbhvFMethods, "onbeforesave");

			methods = Arrays.asList(sMethod.split(";"));

			forcePermissionValue = StringUtils.equalsIgnoreCase("true",sForcePermissionFieldName);

			boolean displayButton = false;

			// A document without an id yet never gets the button; only existing instances can
			// qualify.
			if (getWorkflowInstance().getId() != null) {

				IUser loggedUser = this.getWorkflowModule().getLoggedOnUser();

				if (StringUtils.equalsIgnoreCase("sysadmin", loggedUser.getLogin())) {
					displayButton = true;
				} else {
					// The current task is read in the sysadmin context; the logged-on user
					// qualifies only if listed among that task's operators.
					ITaskInstance taskInstance = getWorkflowInstance().getCurrentTaskInstance(this.getWorkflowModule().getSysadminContext());
					if (taskInstance != null && taskInstance.getOperators().contains(loggedUser)) {
						displayButton = true;						
					}
				}
			}

			// When permissions are forced, the field settings are loaded even if the user gets no
			// button, so forced permissions can still be applied on save or submit.
			if(displayButton || forcePermissionValue) {

				permissionLevels = ConfigurationUtils.getIntegerUserProperty(configuration,
						ADD_PERMISSIONS_PREFIX + workflowContainerName + ".permission.levels", 0);

				//Add enable readers fieldName
				String enableReadersFieldConfigurationKey = ADD_PERMISSIONS_PREFIX + workflowContainerName + ".fields.enableReaders.name";
				enableReadersFieldName = ConfigurationUtils.getStringUserProperty(configuration, enableReadersFieldConfigurationKey,"");

				//Add user fieldName
				userFieldName  = ConfigurationUtils.getStringUserProperty(
						configuration, ADD_PERMISSIONS_PREFIX + workflowContainerName + ".fields.user.name", "");

				//Add users fieldName
				usersFieldName = ConfigurationUtils.getStringUserProperty(
						configuration, ADD_PERMISSIONS_PREFIX + workflowContainerName + ".fields.users.name", "");

				//Add group fieldName
				groupFieldName = ConfigurationUtils.getStringUserProperty(
						configuration, ADD_PERMISSIONS_PREFIX + workflowContainerName + ".fields.group.name", "");

				//Add groups fieldName
				groupsFieldName = ConfigurationUtils.getStringUserProperty(
						configuration, ADD_PERMISSIONS_PREFIX + workflowContainerName + ".fields.groups.name", "");

				//Add organization fieldName
				organizationFieldName = ConfigurationUtils.getStringUserProperty(
						configuration, ADD_PERMISSIONS_PREFIX + workflowContainerName + ".fields.organization.name", "");
				//Add organization filter
				if (StringUtils.isNotEmpty(organizationFieldName)) {
					organizationFilter = ConfigurationUtils.getIntegerUserProperty(
							configuration, ADD_PERMISSIONS_PREFIX + workflowContainerName + ".filters.organization.value", 1);
				}

				//Add organizations fieldName
				organizationsFieldName = ConfigurationUtils.getStringUserProperty(
						configuration, ADD_PERMISSIONS_PREFIX + workflowContainerName + ".fields.organizations.name", "");
				//Add organizations filter
				if (StringUtils.isNotEmpty(organizationsFieldName)) {
					organizationsFilter = ConfigurationUtils.getIntegerUserProperty(
							configuration, ADD_PERMISSIONS_PREFIX + workflowContainerName + ".filters.organizations.value", 1);
				}

				//Add profil fieldName
				profilFieldName = ConfigurationUtils.getStringUserProperty(
						configuration, ADD_PERMISSIONS_PREFIX + workflowContainerName + ".fields.profile.name", "");

				// Label key for the button, falling back to LG_KIT_ADD_PERMISSION_BUTTON_TITLE.
				String readPermissionButtonLabelKey = ConfigurationUtils.getStringUserProperty(
						configuration, ADD_PERMISSIONS_PREFIX + workflowContainerName + ".buttons." + BUTTON_ADD_PERMISSIONS + ".label", "LG_KIT_ADD_PERMISSION_BUTTON_TITLE");

				//Add the permissions button
				CtlButton readPermissionButton = new CtlButton(BUTTON_ADD_PERMISSIONS,
						new CtlLocalizedText(readPermissionButtonLabelKey));
				readPermissionButton.addActionListener(showDisplayReaderSubFormActionListener);

				// Name of the button to insert after, defaulting to "history".
				String addAfterButtonName = ConfigurationUtils.getStringUserProperty(configuration, AddPermissionsDocumentExtension.ADD_PERMISSIONS_PREFIX + workflowContainerName + ".buttons.addAfter.name", "history");

				// The button is only placed for qualifying users; the forced-only path configures
				// fields and listeners but adds no button.
				if (displayButton && this.getResourceController().getButtonContainer(1) != null) {

					// Placement order: after the configured button if it exists, else after
					// "history", else at the index of "saveandclose", else at the end of the
					// container.
					if (StringUtils.isNotEmpty(addAfterButtonName) && this.getResourceController().getButtonContainer(1).get(addAfterButtonName) != null) {
						CtlButton insertAfterButton = (CtlButton) (Object) this.getResourceController().getButtonContainer(1).get(addAfterButtonName);
						this.getResourceController().getButtonContainer(1).addAfter(readPermissionButton,insertAfterButton);
					}else {
						//Check if history button exist 
						CtlButton historyButton = (CtlButton) (Object) this.getResourceController().getButtonContainer(1).get("history");
						if (historyButton != null) {
							this.getResourceController().getButtonContainer(1).addAfter(readPermissionButton,historyButton);
						} else {
							// if save and close button exists
							CtlButton saveAndCloseButton = (CtlButton) (Object) this.getResourceController().getButtonContainer(1).get("saveandclose");
							if(saveAndCloseButton!=null){
								int index = this.getResourceController().getButtonContainer(1).getIndex(saveAndCloseButton);
								this.getResourceController().getButtonContainer(1).add(readPermissionButton, index);
							} else{
								this.getResourceController().getButtonContainer(1).addLast(readPermissionButton);
							}
						}
					}

				}

				// Each configured name is tried; addChangeListener skips any name for which the
				// document returns no default widget.
				addChangeListener(enableReadersFieldName);
				addChangeListener(userFieldName);
				addChangeListener(usersFieldName);
				addChangeListener(groupFieldName);
				addChangeListener(groupsFieldName);
				addChangeListener(organizationFieldName);
				addChangeListener(organizationsFieldName);
				addChangeListener(profilFieldName);

			}
		}

		return super.onAfterLoad();
	}


	@Override
	public boolean onBeforeSave() {
		// Returning false here stops the save; applyPermissions returns false only after an
		// exception has been reported.
		if (methods.contains("onbeforesave") && !applyPermissions()) {
			return false;
		}
		return super.onBeforeSave();
	}


	@Override
	public boolean onBeforeSubmit(IAction action) {
		// Same gate as onBeforeSave, but keyed on the "onbeforesubmit" entry.
		if(methods.contains("onbeforesubmit") && !applyPermissions()) {
			return false;
		}
		return super.onBeforeSubmit(action);
	}

	/**
	 * Returns true when there is nothing to do or the permissions were added, and false after any
	 * exception has been passed to the navigator for display.
	 */
	protected boolean applyPermissions() {

		try {
			if (isConfidentialCatalog && (needToUpdateSecurityDocument || forcePermissionValue)) {
				
				Collection<IUser>			users			= new ArrayList<IUser>();
				Collection<IGroup>		groups			= new ArrayList<IGroup>();
				Collection<IOrganization>	organizations	= new ArrayList<IOrganization>();
				Collection<IOrganization>	singleOrganization	= new ArrayList<IOrganization>();
				Collection<IProfile>		profiles		= new ArrayList<IProfile>();
				
				boolean addPermissions = false;
	
				// With no enable-readers field configured, permissions are always collected.
				// Otherwise the Boolean is read from the document field if present, else from the
				// workflow-instance value, and a null or false value skips collection.
				if (StringUtils.isEmpty(enableReadersFieldName)) {
					addPermissions = true;
				} else {
					if (getDocument().getAbstractFieldByName(enableReadersFieldName)==null) {
						if ((getWorkflowInstance().getValue(enableReadersFieldName) != null) && ((Boolean)getWorkflowInstance().getValue(enableReadersFieldName))) {
							addPermissions = true;
						}
					} else {
						if ((getDocument().getAbstractFieldByName(enableReadersFieldName).getValue() != null) && ((Boolean)getDocument().getAbstractFieldByName(enableReadersFieldName).getValue())) {
							addPermissions = true;
						}
					}
				}
	
				// forcePermissionValue overrides a false enable-readers value. If neither holds,
				// every collection stays empty and no addPermissions call is made.
				if (addPermissions || forcePermissionValue) {
	
					users	= getUsers();
					groups	= getGroups();
					organizations = getOrganizations();
	
					//Add organization fieldName
					if (StringUtils.isNotEmpty(organizationFieldName)) {
	
						IOrganization organization = null;
	
						if (getDocument().getAbstractFieldByName(organizationFieldName) != null) {
							// The document field takes precedence over the stored instance value,
							// as in getUsers and getGroups.
							organization = (IOrganization)getDocument().getAbstractFieldByName(organizationFieldName).getValue();
						} else if (getWorkflowInstance().getValue(organizationFieldName) != null) {
							organization = (IOrganization)getWorkflowInstance().getValue(organizationFieldName);
						}
	
						if (organization != null) {
							singleOrganization.add(organization);
						}
	
					}
	
					//Add profil fieldName
					if (StringUtils.isNotEmpty(profilFieldName)) {
	
						IProfile profile = null;
	
						if (getDocument().getAbstractFieldByName(profilFieldName) != null) {
							profile = (IProfile)getDocument().getAbstractFieldByName(profilFieldName).getValue();
						} else if (getWorkflowInstance().getValue(profilFieldName) != null) {
							profile = (IProfile)getWorkflowInstance().getValue(profilFieldName);
						}
	
						if (profile != null) {
							profiles.add(profile);
						}
	
					}

				}

				//Add permissions for users, groups, profiles and organizations
				boolean reset = true;

				// The combined call uses organizationsFilter, while the single organization below
				// uses its own organizationFilter.
				if (CollectionUtils.isNotEmpty(users) || CollectionUtils.isNotEmpty(groups) || CollectionUtils.isNotEmpty(profiles) || CollectionUtils.isNotEmpty(organizations)) {
					WorkflowInstanceUtils.addPermissions(this.getWorkflowModule(), this.getWorkflowInstance(), true, permissionLevels, users, groups, profiles, organizations, organizationsFilter);
					reset = false;
				}

				//Add permissions for the single organization
				if (CollectionUtils.isNotEmpty(singleOrganization)) {
					WorkflowInstanceUtils.addPermissions(this.getWorkflowModule(), this.getWorkflowInstance(), reset, permissionLevels, null, null, null, singleOrganization, organizationFilter);
				}
			}


			return true;

		} catch (Exception e) {
			// The exception is handed to the navigator with true, then control falls through to
			// return false.
			Navigator.getNavigator().processErrors(e, true);
		}
		return false;

	}

	/**
	 * Registers a listener that marks the security data as changed and, when the enable-readers
	 * field changes, clears the other configured fields.
	 */
	protected void addChangeListener(String widgetName) {

		Widget widget = getDocument().getDefaultWidget(widgetName);

		if (widget != null) {

			widget.addChangeListener(new ChangeListener() {
				private static final long serialVersionUID = 1L;

				public void onChange(ChangeEvent event) {

					// Set before the source is inspected, so any change on a watched widget
					// triggers applyPermissions even if no name is resolved below.
					needToUpdateSecurityDocument = true;

					Component component = event.getSource();
					// The name comes from the abstract field for checkboxes and from the property
					// name for input components; for any other source it stays empty and the
					// listener stops after setting the flag.
					String enableReadersControlName = "";

					if ((Object) component instanceof CheckBoxField) {
						enableReadersControlName = ((CheckBoxField) (Object) component).getAbstractField().getName();
					} else if (component instanceof BaseInputComponent) {
						enableReadersControlName = ((BaseInputComponent)component).getPropertyName();
					}


					if (StringUtils.isEmpty(enableReadersControlName)) {
						return;
					}

					//If enableReaders changed
					if (StringUtils.equalsIgnoreCase(enableReadersControlName, enableReadersFieldName)) {
						if(StringUtils.isNotEmpty(userFieldName) && getDocument().getAbstractFieldByName(userFieldName) != null) {
							getDocument().getAbstractFieldByName(userFieldName).setValue(null);
						}
						if(StringUtils.isNotEmpty(usersFieldName) && getDocument().getAbstractFieldByName(usersFieldName) != null) {
							getDocument().getAbstractFieldByName(usersFieldName).setValue(null);
						}
						if(StringUtils.isNotEmpty(groupFieldName) && getDocument().getAbstractFieldByName(groupFieldName) != null) {
							getDocument().getAbstractFieldByName(groupFieldName).setValue(null);
						}
						if(StringUtils.isNotEmpty(groupsFieldName) && getDocument().getAbstractFieldByName(groupsFieldName) != null) {
							getDocument().getAbstractFieldByName(groupsFieldName).setValue(null);
						}
						if(StringUtils.isNotEmpty(organizationFieldName) && getDocument().getAbstractFieldByName(organizationFieldName) != null) {
							getDocument().getAbstractFieldByName(organizationFieldName).setValue(null);
						}
						if(StringUtils.isNotEmpty(organizationsFieldName) && getDocument().getAbstractFieldByName(organizationsFieldName) != null) {
							getDocument().getAbstractFieldByName(organizationsFieldName).setValue(null);
						}
						if(StringUtils.isNotEmpty(profilFieldName) && getDocument().getAbstractFieldByName(profilFieldName) != null) {
							getDocument().getAbstractFieldByName(profilFieldName).setValue(null);
						}
					}
				}
			});
		}

	}

	/**
	 * Collects the single user first, then the multi-user field, reading each from the document
	 * field when present and otherwise from the workflow instance. Duplicates are kept, so a user
	 * in both fields appears twice.
	 */
	protected Collection<IUser> getUsers() {

		Collection<IUser> users = new ArrayList<IUser>();

		if (StringUtils.isNotEmpty(userFieldName)) {

			IUser user = null;

			if (getDocument().getAbstractFieldByName(userFieldName)!=null) {
				user = (IUser)getDocument().getAbstractFieldByName(userFieldName).getValue();
			} else if (getWorkflowInstance().getValue(userFieldName) != null) {
				user = (IUser)getWorkflowInstance().getValue(userFieldName);
			}

			if (user != null) {
				users.add(user);
			}
		}

		if (StringUtils.isNotEmpty(usersFieldName)) {
			Collection<IUser> cUsers = null;

			if (getDocument().getAbstractFieldByName(usersFieldName) != null) {
				// CollectionUtils.cast converts the raw field value into a typed collection of
				// users.
				cUsers = CollectionUtils.cast(getDocument().getAbstractFieldByName(usersFieldName).getValue(), IUser.class);
			} else if (getWorkflowInstance().getValue(usersFieldName) != null) {
				cUsers = CollectionUtils.cast(getWorkflowInstance().getValue(usersFieldName), IUser.class);
			}

			if(CollectionUtils.isNotEmpty(cUsers)) {
				users.addAll(cUsers);
			}
		}

		return users;

	}


	/**
	 * Same lookup order and rules as getUsers, applied to the single and multiple group fields.
	 */
	protected Collection<IGroup> getGroups() {

		Collection<IGroup> groups = new ArrayList<IGroup>();

		if (StringUtils.isNotEmpty(groupFieldName)) {

			IGroup group = null;

			if (getDocument().getAbstractFieldByName(groupFieldName)!=null) {
				group = (IGroup)getDocument().getAbstractFieldByName(groupFieldName).getValue();
			} else if (getWorkflowInstance().getValue(groupFieldName) != null) {
				group = (IGroup)getWorkflowInstance().getValue(groupFieldName);
			}

			if (group != null) {
				groups.add(group);
			}
		}

		if (StringUtils.isNotEmpty(groupsFieldName)) {
			Collection<IGroup> cGroups = null;

			if (getDocument().getAbstractFieldByName(groupsFieldName) != null) {
				cGroups = CollectionUtils.cast(getDocument().getAbstractFieldByName(groupsFieldName).getValue(), IGroup.class);
			} else if (getWorkflowInstance().getValue(groupsFieldName) != null) {
				cGroups = CollectionUtils.cast(getWorkflowInstance().getValue(groupsFieldName), IGroup.class);
			}

			if(CollectionUtils.isNotEmpty(cGroups)) {
				groups.addAll(cGroups);
			}
		}

		return groups;
	}

	/**
	 * Only the multi-organization field is read here; applyPermissions handles the single
	 * organization field separately with its own filter.
	 */
	protected Collection<IOrganization> getOrganizations() {

		Collection<IOrganization> organizations = new ArrayList<IOrganization>();

		//Add organizations fieldName
		if (StringUtils.isNotEmpty(organizationsFieldName)) {

			Collection<IOrganization> cOrganizations = null;

			if (getDocument().getAbstractFieldByName(organizationsFieldName) != null) {
				cOrganizations = CollectionUtils.cast(getDocument().getAbstractFieldByName(organizationsFieldName).getValue(), IOrganization.class);
			} else if (getWorkflowInstance().getValue(organizationsFieldName) != null) {
				cOrganizations = CollectionUtils.cast(getWorkflowInstance().getValue(organizationsFieldName), IOrganization.class);
			}

			// A null or empty result leaves the returned list empty rather than null.
			if(CollectionUtils.isNotEmpty(cOrganizations)) {
				organizations.addAll(cOrganizations);
			}

		}

		return organizations;

	}
}

/*
 * Builds the user list behind a directory user selector, narrowed by parameters read from the
 * selector's context. A scope type picks the source of users: a protocol URI, named groups or
 * organizations, document fields holding groups or organizations, a relationship to the current
 * user, or the whole directory. getQueryResult reads those parameters and the display overrides,
 * then passes control to one query builder. Each builder writes a persistence query filtered by
 * the status codes from getStatusSet and getSpecialStatusSet, and builds it as a secured
 * QueryResult for contexts other than sysadmin. For field scopes it registers one change listener
 * per field, which refreshes the selector and may clear its value. Separately, init and fetchLine
 * read a "custom" XML node from the selector field's additional parameters to add columns and fill
 * them for each user.
 */
package com.jallera.kit.ui.providers.selectors;

import com.galtefen.commons.list.Option;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.directory.ui.providers.UserSelectorProvider;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.utils.Introspector;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdocportal.services.list.ListServiceAccess;
import com.galtefen.vdocportal.translation.services.TranslationServiceAccess;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.QueryResultViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.jallera.kit.commons.Consts;
import com.jallera.kit.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.NoSuchElementException;

import org.apache.turbine.util.RunData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provider allowing scoping users depending on document context.
 * The additional parameters of the selector field may contain a node entitled
 * "custom" which defines the columns to be displayed.
 * 
 * <code>
 * &lt;custom&gt;
 *    &lt;!-- 
 *         Scoping is done according to the scope-type provided:
 *         allowed values are as follow:
		"protocol-uri" (a protocol URI is provided, either a group or an organization)
		"group-name" (a group name is provided, relative to the organization given by "organization-name")
		"group-names" (multiple group names are provided separated by ";", relative to the organization given by "organization-name")
		"organization-name" (an organization name is provided)
		"organization-names" (multiple organization names are provided separated by ";")
		"group-field" (a field is provided containing a group, the users of that group will be displayed (refresh on change)
		"groups-field" (a field is provided containing a list of groups, the users of those groups will be displayed (refresh on change)
		"organization-field" (a field is provided containing an organization, the users of that organization will be displayed (refresh on change)
 		"organizations-field" (a field is provided containing a list of organizations, the users of those organizations will be displayed (refresh on change)
 		"relationship" A relationship (system-related: manager, hierarchicalManager, anyManager, assistant)
 		
           if scope-type is not provided, then all the users registered will be selectable,
           if one of the "field"-related scopes is provided AND the scope field is not found within document, then an SDKException is thrown
           
        <recursive> : if "true", the users of all the sub-organizations (or sub-groups) will be displayed, otherwise, only the direct users will be displayed
        Note: if the parameter "recursive" is not provided, "true" is considered.
        <reset> : if "true", in case of "<xxx>-field" the selector field is nullified when the scope field changes, otherwise (false) no specific action is performed
        Note: if the parameter "reset" is not provided, "true" is considered by default.
        <display-sysadmin> and <display-anonymous> : override the configuration for displaying the sysadmin and anonymous users.
     -->
    &lt;column name="userLogin" label="Login ID"/&gt;
    &lt;column name="fullName" labelid="USER_FULL_NAME"/&gt;
&lt;/custom&gt;
</code>
 *
 */
public class ExtendedUserSelectorProvider extends UserSelectorProvider {
	
	/**
	 * Portal configuration keys. The sysadmin and anonymous keys seed the instance flags below at
	 * construction time, and displayInactiveUsers reads the inactive key lazily.
	 */
	public static final String CONFURATION_SELECTORS_USERS_DISPLAY_INACTIVE = "com.jallera.directory.selectors.users.displayInactive";
	public static final String CONFURATION_SELECTORS_USERS_DISPLAY_SYSADMIN = "com.jallera.directory.selectors.users.displaySysadmin";
	public static final String CONFURATION_SELECTORS_USERS_DISPLAY_ANONYMOUS = "com.jallera.directory.selectors.users.displayAnonymous";

	
	/**
	 * Context parameter whose value picks the branch in getQueryResult. When it is empty, every
	 * user visible to the context is listed and no other scope parameter is read.
	 */
	public static final String SCOPE_TYPE = "scope-type";

	/**
	 * Each of these strings is both an accepted scope-type value and the name of the context
	 * parameter that carries that scope's argument. For example, type "group-name" reads its group
	 * from the parameter that is also named "group-name".
	 */
	public static final String SCOPE_URI = "protocol-uri";
	public static final String GROUP_NAME = "group-name";
	public static final String GROUP_NAMES = "group-names";
	public static final String ORGANIZATION_NAME = "organization-name";
	public static final String ORGANIZATION_NAMES = "organization-names";
	
	/**
	 * The field scopes name a field of the selector's own document, not a directory entry. The
	 * field's current value supplies the organization(s) or group(s).
	 */
	public static final String ORGANIZATION_FIELD = "organization-field";
	public static final String ORGANIZATIONS_FIELD = "organizations-field";
	public static final String GROUP_FIELD = "group-field";
	public static final String GROUPS_FIELD = "groups-field";
	/**
	 * getQueryResult maps only assistant, manager, hierarchicalManager and anyManager to a query.
	 * Any other value falls through to the full user list.
	 */
	public static final String RELATIONSHIP = "relationship";
	
	/**
	 * Both parameters default to true when absent or empty. recursive stays a string and is parsed
	 * in each branch.
	 */
	public static final String RECURSIVE = "recursive";
	public static final String RESET = "reset";
	/**
	 * getQueryResult assigns this on every call once a scope type is given. The listeners read the
	 * field when they fire, so they follow the latest value rather than the value current when
	 * they were registered.
	 */
	protected boolean reset;

	/**
	 * Scope fields that already carry this provider's change listener.
	 */
	private final Set<AbstractField> listenedScopeFields = new HashSet<AbstractField>();
	
		
    /**
     * Context parameters that, when non-empty, replace the configured displaySysadmin and
     * displayAnonymous values. Boolean.parseBoolean is used, so any text other than "true" (in any
     * case) means false.
     */
    public static final String DISPLAY_SYSADMIN = "display-sysadmin";
    public static final String DISPLAY_ANONYMOUS = "display-anonymous";

	
    /**
     * These are static and shared by every provider instance. Once checkInactiveUsersConfiguration
     * is true, displayInactiveUsers holds the cached configuration value and no further lookup
     * happens.
     */
    protected static boolean checkInactiveUsersConfiguration = false;
    protected static boolean displayInactiveUsers = true;


	/**
	 * Indicates if the User sysadmin has to be displayed.
	 */
	protected boolean displaySysadmin = Modules.getPortalModule().getConfiguration().getBooleanProperty( CONFURATION_SELECTORS_USERS_DISPLAY_SYSADMIN, false);

	/**
	 * Indicates if the User anonymous has to be displayed.
	 */
	protected boolean displayAnonymous = Modules.getPortalModule().getConfiguration().getBooleanProperty( CONFURATION_SELECTORS_USERS_DISPLAY_ANONYMOUS, false);
	
    /**
     * Constructor.
     * 
     * @param p_context The context.
     * @param p_view The view.
     */
    public ExtendedUserSelectorProvider(INavigateContext p_context, CtlAbstractView p_view) {
        super(p_context, p_view);
    }


    
    /* (non-Javadoc)
     * @see com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider#init()
     */
    public void init() {
        // The base columns are set up first, so the custom columns are appended after them. When
        // the field has no custom node, the base layout is kept unchanged.
        super.init();
        
        Node customNode = loadCustomNode(this);
        if (customNode == null) return;
        
        // The model is assumed to be a query-result model of users. buildColumns adds one
        // ViewModelColumn per column element of the custom node.
        QueryResultViewModel<User> viewModel = (QueryResultViewModel<User>) this.getModel();
        buildColumns(viewModel, customNode);
    }

    /* (non-Javadoc)
	 * @see com.galtefen.directory.ui.providers.UserSelectorProvider#fetchLine(com.galtefen.vdoc.directory.domain.User)
	 */
	public ViewModelItem fetchLine(User p_oItem) {
		// super.fetchLine fills the base values. buildItems then sets a value for every custom
		// column, which replaces any base value of the same name. The custom XML is parsed again
		// for every row, because nothing here caches it.
		ViewModelItem item = super.fetchLine(p_oItem);
		
        Node customNode = loadCustomNode(this);
        if (customNode == null) return item;
        
        buildItems(item, customNode, p_oItem);
        
        return item;
	}
    

	/**
     * Manages the scoping.
     * 
     * @return the query result
     */
    public QueryResult<User> getQueryResult() {
    	
    	// External parameters 
    	String displaySysadminParam = getContext().getParameterString(DISPLAY_SYSADMIN);
    	// The override is written back into the field, so on a later call an empty parameter keeps
    	// the previously overridden value rather than the configured one.
    	this.displaySysadmin = StringUtils.isEmpty(displaySysadminParam) ? this.displaySysadmin : Boolean.parseBoolean(displaySysadminParam);
    	String displayAnonymousParam = getContext().getParameterString(DISPLAY_ANONYMOUS);
    	this.displayAnonymous = StringUtils.isEmpty(displayAnonymousParam) ? this.displayAnonymous : Boolean.parseBoolean(displayAnonymousParam);


    	// Scope parameters
    	String type = getContext().getParameterString(SCOPE_TYPE);
        // Returning here skips every scope parameter. reset is not reassigned, so listeners
        // registered by an earlier call keep the previous reset value.
        if (StringUtils.isEmpty(type)) {
       		return getUsers(getRootNavigator().getContext());
        }
    	String protocolUri = getContext().getParameterString(SCOPE_URI);
    	String organizationName = getContext().getParameterString(ORGANIZATION_NAME);
    	String organizationNames = getContext().getParameterString(ORGANIZATION_NAMES);
    	String organizationField = getContext().getParameterString(ORGANIZATION_FIELD);
    	String organizationsField = getContext().getParameterString(ORGANIZATIONS_FIELD);
    	String groupName = getContext().getParameterString(GROUP_NAME);
    	String groupNames = getContext().getParameterString(GROUP_NAMES);
    	String groupField = getContext().getParameterString(GROUP_FIELD);
    	String groupsField = getContext().getParameterString(GROUPS_FIELD);
    	String relationship = getContext().getParameterString(RELATIONSHIP);
    	String recursive = getContext().getParameterString(RECURSIVE);
    	// Each branch parses this string with Boolean.parseBoolean. Only "true" (in any case)
    	// includes sub-organizations or sub-groups; any other non-empty value restricts the result
    	// to direct members.
    	if (StringUtils.isEmpty(recursive)) {
    		recursive = "true";
    	}
    	String resetString = getContext().getParameterString(RESET);
    	// reset is true unless the parameter is present. If present, any value other than "true"
    	// turns it off; for example "yes" gives false.
    	this.reset = StringUtils.isEmpty(resetString) ? true : Boolean.parseBoolean(resetString);
    	
    	// Each branch needs both a matching type and a non-empty argument. When the argument is
    	// empty, no branch matches and the chain ends at the final getUsers call rather than
    	// failing.
    	if ("protocol-uri".equals(type) && StringUtils.isNotEmpty(protocolUri)) {

    		IProtocolSupport resource = (IProtocolSupport) ProtocolURIHelper.getResource(protocolUri);
     		if (resource == null) {
    			// A URI that resolves to nothing yields the placeholder result from
    			// buildEmptyQueryResult.
    			return buildEmptyQueryResult();
    		}
    		
    		// Organizations and groups are the only supported resources. Any other resource type
    		// raises an SDKException whose message carries the URI.
    		if (resource instanceof Organization) {
    			return getUsersByOrganization(getRootNavigator().getContext(), ((Organization) resource), Boolean.parseBoolean(recursive));
    		} else if (resource instanceof Group) {
    			Group group = ((Group)resource);
    			return getUsersByGroup(getRootNavigator().getContext(), group, Boolean.parseBoolean(recursive));
    		} else {
    			throw new SDKException(getStaticString("LG_DESIGN_ERROR_DIRECTORY_SELECTORS_NOT_SUPPORTED_URI", protocolUri) , new String[]{});
    		} 
     		
    	} else if ("group-name".equals(type) && StringUtils.isNotEmpty(groupName)) {
    		
    		// organizationName comes from its own parameter and may be empty. The organization it
    		// resolves to, possibly null, is passed as the parent for the group lookup.
    		Organization organization = VDocServices.getDirectoryService().getOrganizationByName(getRootNavigator().getContext(), organizationName);
    		Group scope = VDocServices.getDirectoryService().getGroupByName(getRootNavigator().getContext(), groupName, organization);
    		if (scope == null) {
    			return buildEmptyQueryResult();
    		}		
    		return getUsersByGroup(getRootNavigator().getContext(), scope, Boolean.parseBoolean(recursive));
    		
    	} else if ("group-names".equals(type) && StringUtils.isNotEmpty(groupNames)) {
    		
    		// If organization not found, this returns null
    		Organization organization = VDocServices.getDirectoryService().getOrganizationByName(getRootNavigator().getContext(), organizationName);

    		// Names are split on ";" without trimming, so "Sales; HR" looks up " HR" with its
    		// leading space. Names that resolve to no group are skipped; only when none resolves
    		// is the placeholder result returned. For example, "Sales;Unknown" yields a one-group
    		// scope.
    		List<String> names = Arrays.asList(groupNames.split(";"));
    		List<Group> scopes = new ArrayList<Group>();
    		for (String name : names) {
    			Group scope = VDocServices.getDirectoryService().getGroupByName(getRootNavigator().getContext(), name, organization);
        		if ( scope != null) {
        			scopes.add(scope);
        		}		    			
    		}
    		return scopes.isEmpty() ? buildEmptyQueryResult() : getUsersByGroups(getRootNavigator().getContext(), scopes, Boolean.parseBoolean(recursive));

    	} else if ("organization-name".equals(type) && StringUtils.isNotEmpty(organizationName)) {
    		
    		// An unknown organization name gives the placeholder result instead of an exception.
    		Organization organization = VDocServices.getDirectoryService().getOrganizationByName(getRootNavigator().getContext(), organizationName);
    		if (organization == null) {
    			return buildEmptyQueryResult();
    		}
    		return getUsersByOrganization(getRootNavigator().getContext(), organization, Boolean.parseBoolean(recursive));
    		
    	} else if ("organization-names".equals(type) && StringUtils.isNotEmpty(organizationNames)) {

    		// Same rules as group-names: no trimming, unresolved names dropped, input order kept.
    		// An empty list never reaches getUsersByOrganizations.
    		List<String> names = Arrays.asList(organizationNames.split(";"));
    		List<Organization> scopes = new ArrayList<Organization>();
    		for (String name : names) {
    			Organization scope = VDocServices.getDirectoryService().getOrganizationByName(getRootNavigator().getContext(), name);
        		if ( scope != null) {
        			scopes.add(scope);
        		} 	    			
    		}
    		return scopes.isEmpty() ? buildEmptyQueryResult() : getUsersByOrganizations(getRootNavigator().getContext(), scopes, Boolean.parseBoolean(recursive));

    	} else if ("organization-field".equals(type) && StringUtils.isNotEmpty(organizationField)) {
    		
    		// The scope field is looked up in the same document that holds the selector field.
    		AbstractDocument document = getParentSelector().getSelectorField().getAbstractField().getAbstractDocument();
    		if (document.hasField(organizationField)) {
    			
    			AbstractField scopeField = document.getAbstractFieldByName(organizationField);
    			// This listener is registered once per scope field. When the scope field
    			// changes it refreshes the selector and, if reset is on, clears the selected user
    			// so it cannot stay outside the new scope.
    			if (listenedScopeFields.add(scopeField)) scopeField.addChangeListener(new ChangeListener() {
					public void onChange(ChangeEvent p_oEvent) {
						getParentSelector().getSelectorField().refreshSelectorPart();
						if (reset) {
							getParentSelector().getSelectorField().getAbstractField().setValue(null);
						}
					}
    			});
    			// The field must hold an Organization or null. A null value gives the placeholder
    			// result until the field is filled and its listener refreshes the selector.
    			Object obj = scopeField.getValue();
    			Organization scope = (Organization)obj;
        		if (scope == null) {
        			return buildEmptyQueryResult();
        		} 
        		return getUsersByOrganization(getRootNavigator().getContext(), scope, Boolean.parseBoolean(recursive));

        	} else {
    			// A scope field missing from the document is treated as a design error. The
    			// message names both the selector field and the missing scope field.
    			throw new SDKException(getStaticString("LG_DESIGN_ERROR_DIRECTORY_SELECTORS_FIELD", getParentSelector().getSelectorField().getAbstractField().getName(),  organizationField), new String[]{});
    		}
    		
    	} else if ("organizations-field".equals(type) && StringUtils.isNotEmpty(organizationsField)) {
    		
    		AbstractDocument document = getParentSelector().getSelectorField().getAbstractField().getAbstractDocument();
    		if (document.hasField(organizationsField)) {
    			
    			AbstractField scopeField = document.getAbstractFieldByName(organizationsField);
    			// Same once-per-field listener as in the organization-field branch: refresh the
    			// selector, then clear its value when reset is on.
    			if (listenedScopeFields.add(scopeField)) scopeField.addChangeListener(new ChangeListener() {
    				public void onChange(ChangeEvent p_oEvent) {
    					getParentSelector().getSelectorField().refreshSelectorPart();
    					if (reset) {
    						getParentSelector().getSelectorField().getAbstractField().setValue(null);
    					}
    				}
    			});
    			Object obj = scopeField.getValue();
    			// The field value is read as a list of organizations. Both null and an empty list
    			// give the placeholder result, so getUsersByOrganizations only receives a
    			// non-empty list.
    			List<Organization> scopes = (List<Organization>)obj;
        		if (scopes == null || scopes.isEmpty()) {
        			return buildEmptyQueryResult();
        		} 
        		return getUsersByOrganizations(getRootNavigator().getContext(), scopes, Boolean.parseBoolean(recursive));

        	} else {
    			throw new SDKException(getStaticString("LG_DESIGN_ERROR_DIRECTORY_SELECTORS_FIELD", getParentSelector().getSelectorField().getAbstractField().getName(),  organizationsField), new String[]{});
    		}
    		
    	} else if ("group-field".equals(type) && StringUtils.isNotEmpty(groupField)) {
    		
    		AbstractDocument document = getParentSelector().getSelectorField().getAbstractField().getAbstractDocument();
    		if (document.hasField(groupField)) {
    			
    			AbstractField scopeField = document.getAbstractFieldByName(groupField);
    			if (listenedScopeFields.add(scopeField)) scopeField.addChangeListener(new ChangeListener() {
					public void onChange(ChangeEvent p_oEvent) {
						getParentSelector().getSelectorField().refreshSelectorPart();
						if (reset) {
							getParentSelector().getSelectorField().getAbstractField().setValue(null);
						}
					}
				});
    			Object obj = scopeField.getValue();
    			// The field must hold a Group or null. Only null is turned into the placeholder
    			// result.
    			Group scope = (Group)obj;
        		if (scope == null) {
        			return buildEmptyQueryResult();
        		}		    			
        		return getUsersByGroup(getRootNavigator().getContext(), scope, Boolean.parseBoolean(recursive));

        	} else {
    			throw new SDKException(getStaticString("LG_DESIGN_ERROR_DIRECTORY_SELECTORS_FIELD", getParentSelector().getSelectorField().getAbstractField().getName(),  groupField), new String[]{});
    		}
    		
    	} else if ("groups-field".equals(type) && StringUtils.isNotEmpty(groupsField)) {
    		
    		AbstractDocument document = getParentSelector().getSelectorField().getAbstractField().getAbstractDocument();
    		if (document.hasField(groupsField)) {
    			
    			AbstractField scopeField = document.getAbstractFieldByName(groupsField);
    			if (listenedScopeFields.add(scopeField)) scopeField.addChangeListener(new ChangeListener() {
    				public void onChange(ChangeEvent p_oEvent) {
    					getParentSelector().getSelectorField().refreshSelectorPart();
    					if (reset) {
    						getParentSelector().getSelectorField().getAbstractField().setValue(null);
    					}
    				}
    			});
    			Object obj = scopeField.getValue();
    			// The field value is read as a list of groups. Null or an empty list stops here,
    			// before getUsersByGroups builds its OR chain.
    			List<Group> scopes = (List<Group>)obj;
        		if (scopes == null || scopes.isEmpty()) {
        			return buildEmptyQueryResult();
        		}
        		return getUsersByGroups(getRootNavigator().getContext(), scopes, Boolean.parseBoolean(recursive));

        	} else {
    			throw new SDKException(getStaticString("LG_DESIGN_ERROR_DIRECTORY_SELECTORS_FIELD", getParentSelector().getSelectorField().getAbstractField().getName(),  groupsField), new String[]{});
    		}
    		
    	}  else if ("relationship".equals(type) && StringUtils.isNotEmpty(relationship) ) {
    		
    		// Each accepted string maps to one Consts.Relationship value.
    		if ("assistant".equals(relationship)) {
    			return getUsersByRelationship(getRootNavigator().getContext(), Consts.Relationship.ASSISTANT);
    		} else if ("manager".equals(relationship)) {
    			return getUsersByRelationship(getRootNavigator().getContext(), Consts.Relationship.MANAGER);
    		} else if ("hierarchicalManager".equals(relationship)) {
    			return getUsersByRelationship(getRootNavigator().getContext(), Consts.Relationship.HIERARCHICAL_MANAGER);
    		} else if ("anyManager".equals(relationship)) {
    			return getUsersByRelationship(getRootNavigator().getContext(), Consts.Relationship.ANY_MANAGER);
    		}
    	}
    	
		// Reached when a scope type is set but its argument is empty, the type is unknown, or the
		// relationship value is unknown. All three cases list every visible user.
		return getUsers(getRootNavigator().getContext());
    }
    
	/**
	 * Returns the users.
	 * 
	 * @param p_oContext The context.
	 * 
	 * @return The results
	 */
	public QueryResult<User> getUsers(IContext p_oContext) {
		QueryResult<User> result = null;
		// A null context short-circuits before getUser, so it is handled like sysadmin. That query
		// has no security join and is filtered only by getSpecialStatusSet.
		if (p_oContext == null || p_oContext.getUser().getLogin().equals("sysadmin")) {
			result = new QueryResult<User>("VDocPersistence", "SELECT table FROM UserEntity AS table WHERE table.status IN (" + getSpecialStatusSet() + ")", "table", (BaseDomain) null);
		} else {
			// Other users get both status sets, a join to UserEntitySecurity on securityId, and
			// the <SECURITY> marker. The query is built as SecuredType.SECURED with the caller's
			// context.
			String request = "SELECT table FROM UserEntity AS table, UserEntitySecurity AS security WHERE ((table.status IN (" + getSpecialStatusSet() + ")) OR (table.status IN (" + getStatusSet() + "))) AND (table.securityId = security.securityId <SECURITY>)";
			result = new QueryResult<User>("VDocPersistence", request, p_oContext, QueryResult.SecuredType.SECURED, "table", null, null);
		}
		
		return result;
	}
	
	/**
	 * Returns the users of the specified organizations
	 */
	private QueryResult<User> getUsersByOrganizations(IContext context, List<Organization> scopes, boolean recursive) {
		// Callers in this class pass only non-empty lists. With an empty list, the query would end
		// at the trailing "AND ".
		String request = null;
		if (isSysadmin(context)) {
			request = "SELECT table FROM UserEntity AS table WHERE ((table.status IN (" + getSpecialStatusSet() + ")) OR (table.status IN (" + getStatusSet() + "))) AND ";
		} else {
			request = "SELECT table FROM UserEntity AS table, UserEntitySecurity AS security WHERE ((table.status IN (" + getSpecialStatusSet() + ")) OR (table.status IN (" + getStatusSet() + "))) AND (table.securityId = security.securityId <SECURITY>) AND ";
		}
		// i counts the scopes not yet written, so " OR " goes between conditions but not after the
		// last one. For two recursive scopes with paths P1 and P2, the text becomes "(
		// table.securityPath LIKE 'P1%' OR table.securityPath LIKE 'P2%') ".
		int i = scopes.size();
		if (!scopes.isEmpty()) {
			request += "( ";
		}
		for (Organization scope : scopes) {
			String securityPath = buildSecurityPath(scope);
			String condition = "table.securityPath LIKE '" + securityPath;
			// The recursive form "%" matches every path that starts with the scope's path. The
			// other form requires a "U" right after the prefix, so it matches a narrower set of
			// paths.
			condition += (recursive ? "%'" : "U%'");
			request += condition;
			if (--i > 0) {
				request += " OR ";
			}
		}
		if (!scopes.isEmpty()) {
			request += ") ";
		}

		// The sysadmin form carries no security join and no context. Other users get a secured
		// result with no owning domain object.
		if (isSysadmin(context)) {
			return new QueryResult<User>("VDocPersistence", request, "table");
		} else {
			return new QueryResult<User>("VDocPersistence", request, context, QueryResult.SecuredType.SECURED, "table", null, null);
		}
	}

	/**
	 * Returns the users members of <code>organization</code>
	 * 
	 * @param context The context to work with
	 * @param organization The <code>Organization</code> to work with
	 * 
	 * @return the query result returning all the members
	 */
	private QueryResult<User> getUsersByOrganization(IContext context, Organization organization, boolean recursive) {
		// The recursive case filters on securityPath prefixes. The secured form passes the
		// organization as the last QueryResult argument.
		if (recursive) {
			String securityPath = buildSecurityPath(organization);
			if (isSysadmin(context)) {
				String request = "SELECT table FROM UserEntity AS table WHERE ((table.status IN (" + getSpecialStatusSet() + ")) OR (table.status IN (" + getStatusSet() + "))) AND table.securityPath LIKE '" + securityPath + "%'";
				return new QueryResult<User>("VDocPersistence", request, "table");
			} else {
				String request = "SELECT table FROM UserEntity AS table, UserEntitySecurity AS security WHERE ((table.status IN (" + getSpecialStatusSet() + ")) OR (table.status IN (" + getStatusSet() + "))) AND (table.securityId = security.securityId <SECURITY>) AND (table.securityPath LIKE '" + securityPath + "%')";
				return new QueryResult<User>("VDocPersistence", request, context, QueryResult.SecuredType.SECURED, "table", null, organization);
			}
		} else {
			// The non-recursive case hands the lookup to the directory service; no query or status
			// set is built here.
			return VDocServices.getDirectoryService().getUsersByOrganization(context, organization);
		}
	}
	
	/**
	 * Collects the scope and every ancestor via getParent, reverses the list so the root comes
	 * first, and concatenates "Organization:<id>/" for each. For example, an organization with id
	 * 7 under a root with id 3 gives "Organization:3/Organization:7/".
	 */
	public static String buildSecurityPath(Organization scope) {
		String securityPath = "";
		ArrayList<Organization> organizations = new ArrayList<Organization>();
		organizations.add(scope);
		Organization organization = scope;
		while ((organization=organization.getParent()) != null) {
			organizations.add(organization);
		}
		Collections.reverse(organizations);
		for (Organization org : organizations) {
			securityPath += "Organization:" + org.getId().toString() + "/";
		}
		return securityPath;
	}
	
    /**
     * Returns the users members of <code>group</code>
     * 
     * @param p_oContext The context to work with
     * @param p_oGroup The <code>Group</code> to work with
     * 
     * @return the query result returning all the members
     */
    private QueryResult<User> getUsersByGroup(IContext p_oContext, Group p_oGroup, boolean recursive) {
        
    	// For non-recursive calls, groups stays empty, so the filter is only g.id=:group.
    	String groups = "";
    	if (recursive) {
        	// Get the sub-group users
        	Collection<Group> children = p_oGroup.getAllChildren();
        	// create a list of group.id to have group members.
        	int i = children.size();
        	String ids = "";
        	// i counts the children still to write, so a comma follows every id except the last.
        	// For example, children 4 and 5 give "4,5" and groups becomes " OR g.id IN (4,5)".
        	for (Group group : children) {
        		ids += group.getId().toString();
        		if (i>1) ids += ",";
        		i--;
        	}
        	// A group without children leaves ids empty. No IN clause is added, which avoids
        	// writing "IN ()".
        	if (StringUtils.isNotEmpty(ids)) {
        		groups = " OR g.id IN (" + ids + ")";
        	}
    	}
    	
        QueryResult<User> result = null;
        // Both forms join each user to its parent groups as g. The secured form passes the group
        // as the last QueryResult argument.
        if (isSysadmin(p_oContext)) {
              result = new QueryResult<User>("VDocPersistence", "SELECT table FROM UserEntity AS table JOIN table.parents AS g WHERE ((table.status IN (" + getSpecialStatusSet() + ")) OR (table.status IN (" + getStatusSet() + "))) AND (g.id=:group" + groups + ")", "table");
        } else {        
              result = new QueryResult<User>("VDocPersistence", "SELECT table FROM UserEntity AS table JOIN table.parents AS g, UserEntitySecurity AS security WHERE ((table.status IN (" + getSpecialStatusSet() + ")) OR  (table.status IN (" + getStatusSet() + "))) AND (g.id=:group" + groups + ") AND (table.securityId = security.securityId <SECURITY>)", p_oContext, QueryResult.SecuredType.SECURED, "table", null, p_oGroup);
        }
        // Both query forms use the named parameter :group, bound here to the group's id as a long.
        result.addParameter("group", p_oGroup.getId().toLong());
        
        return result;
    }
    
	/**
	 * Unlike getUsersByGroup, this method writes the group ids into the text instead of binding a
	 * parameter. j equals scopes.size() only on the first pass, so the first condition gets a
	 * leading space and each later one is preceded by " OR ". For example, groups 1 and 2 without
	 * recursion give " g.id = 1 OR g.id = 2".
	 */
	private QueryResult<User> getUsersByGroups(IContext context, List<Group> scopes, boolean recursive) {
		
    	String ids = "";
        int j = scopes.size();
        for (Group group : scopes) {
            ids += (j==scopes.size()) ? " " : " OR ";
            String cond = "g.id = " + group.getId().toString(); 
        	if (recursive) {
            	Collection<Group> children = group.getAllChildren();        		
            	// create a list of group.id to have group members.
            	int i = children.size();
            	String groups = "";
            	// --i leaves out the comma after the last child. After the loop i is 0, so the
            	// test on the next lines yields " OR " for every non-empty scope list. For
            	// example, group 1 with children 4 and 5 gives "g.id = 1 OR g.id IN (4,5)".
            	for (Group child : children) {
            		groups += child.getId().toString();
            		groups += (--i>0) ? "," : "";
            	}
            	if (StringUtils.isNotEmpty(groups)) {
            		cond += (i==scopes.size()) ? " " : " OR ";
            		cond += "g.id IN (" + groups + ")";
            	}
        	}
        	ids += cond;
            j--;
        }		
		QueryResult<User> result = null;
		// The sysadmin query filters on both status sets. The secured query for other users
		// filters with getStatusSet only, plus the security join.
		if (isSysadmin(context)) {
			String query = "SELECT table FROM UserEntity AS table JOIN table.parents AS g WHERE ((table.status IN (" + getSpecialStatusSet() + ")) OR (table.status IN (" + getStatusSet() + "))) AND (" + ids + ")";
			result = new QueryResult<User>("VDocPersistence", query, "table");
		} else {
			String query = "SELECT table FROM UserEntity AS table JOIN table.parents AS g, UserEntitySecurity AS security WHERE (" + ids + ") AND (table.securityId = security.securityId <SECURITY>) AND (table.status IN (" + getStatusSet() + "))";     
			result = new QueryResult<User>("VDocPersistence", query, context, QueryResult.SecuredType.SECURED, "table", null, null);
		}		
		return result;
	}
    
    /**
     * Sysadmin or a null context always gets the placeholder result, because there is no current
     * user whose relationships could be looked up.
     */
    private QueryResult<User> getUsersByRelationship(IContext context, Consts.Relationship relationship) {
    	QueryResult<User> result = null;
    	if (isSysadmin(context)) {
    		result = buildEmptyQueryResult();
    	} else {
    		// UserUtils returns the related users as a string that is placed directly in the IN
    		// list. An empty string gives the placeholder result instead of "IN ()".
    		String values = UserUtils.getUsersByRelationship(context.getUser(), relationship);
        	if (StringUtils.isNotEmpty(values)) {
        		String query = "SELECT table FROM UserEntity AS table WHERE ((table.status IN (" + getSpecialStatusSet() + ")) OR (table.status IN (" + getStatusSet() + "))) AND (table.id IN (" + values + "))";
        		// This query is built without the context or the SECURED type, so it has no
        		// security join.
        		result = new QueryResult<User>("VDocPersistence", query, "table");
        	} else {
        		result = buildEmptyQueryResult();
        	}
    	}
    	return result;    	
    }
	
	/**
	 * A null context counts as sysadmin, as in getUsers. The check compares the login exactly,
	 * with case sensitivity.
	 */
	private boolean isSysadmin(IContext context) {
		return context == null || context.getUser().getLogin().equals("sysadmin");
	}
    
    /**
     * Static, so any AbstractViewProvider with a parent selector can use it. It returns null when
     * the additional parameters are empty, when DomReader yields no document from the UTF-8 text,
     * or when there is no "custom" child.
     */
    static Node loadCustomNode(AbstractViewProvider $this) {
    	
        String fieldProperties = $this.getParentSelector().getSelectorField().getAdditionalParametersNodes();
        if (StringUtils.isEmpty(fieldProperties)) return null;
        
        Document oDocument = DomReader.stdRead(fieldProperties, "UTF-8");
        if (oDocument == null) return null;
        
        Node xml = XMLUtils.selectChildNode(oDocument, "custom");
        if (xml == null) return null;
        
        return xml;        
    }
    
    /**
     * Each column element becomes one model column, added in document order. The column's name is
     * later used by buildItems as the property to read.
     */
    static void buildColumns(QueryResultViewModel<?> viewModel, Node customNode) {
        List<Element> columns = XMLUtils.selectChildNodes(customNode, "column");
        for (Element column : columns) {
            
            int type = convertType(column.getAttribute("type"));
            int zone = convertZone(column.getAttribute("zone"));
            String label = column.getAttribute("label");
            String displayLabel = column.getAttribute("displayLabel");
            // When the label attribute is non-empty, it is used as literal text via CtlText.
            // Otherwise the labelid attribute is resolved through CtlLocalizedText.
            ViewModelColumn viewModelColumn = new ViewModelColumn(column.getAttribute("name"), StringUtils.isNotEmpty(label) ? new CtlText(column.getAttribute("label")).getText() : new CtlLocalizedText(column.getAttribute("labelid")).getText(), type);
            viewModelColumn.setZone(zone);
            // displayLabel is applied only when the attribute is given; otherwise the column keeps
            // whatever ViewModelColumn sets itself.
            if(StringUtils.isNotEmpty(displayLabel)) {
                viewModelColumn.setDisplayLabel(Boolean.parseBoolean(displayLabel));
            }
            viewModel.addColumn(viewModelColumn);
        }
    }
    
    /**
     * Maps the type attribute, ignoring case: STRING 0, INTEGER 1, TIMESTAMP 2, LIST 3,
     * TITLED_IMAGE 4, FLOAT 5. An empty or unrecognised name falls back to 0, the same as STRING.
     */
    static int convertType(String typeAttribute) {
        if (StringUtils.isEmpty(typeAttribute)) {
            return 0;
        }
        else if ("STRING".equalsIgnoreCase(typeAttribute)) {
            return 0;
        }
        else if ("INTEGER".equalsIgnoreCase(typeAttribute)) {
            return 1;
        }
        else if ("TIMESTAMP".equalsIgnoreCase(typeAttribute)) {
            return 2;
        }
        else if ("LIST".equalsIgnoreCase(typeAttribute)) {
            return 3;
        }
        else if ("TITLED_IMAGE".equalsIgnoreCase(typeAttribute)) {
            return 4;
        }
        else if ("FLOAT".equalsIgnoreCase(typeAttribute)) {
        	return 5;
        }
        return 0;
    }
    
    /**
     * The zone attribute text is passed as is to XMLView.getZone.
     */
    static int convertZone(String name) {
        return XMLView.getZone(name);
    }
    
    /**
     * Row values follow the same column elements as buildColumns, so each column has one value per
     * row.
     */
    static void buildItems(ViewModelItem item, Node customNode, Object row) {
        List<Element> columns = XMLUtils.selectChildNodes(customNode, "column");
        for (Element column : columns) {
            String columnName = column.getAttribute("name");
            // The column name doubles as a list name. When a list with that name exists, the
            // stored key is shown as its translated label instead of the raw property.
            com.galtefen.commons.list.List listDefinition = ListServiceAccess.getListDefinition().getList(columnName);
            if(listDefinition != null) {
                getValueFromListDefinition(item, row, columnName, listDefinition);
            } else {
                item.setValue(columnName, com.galtefen.vdoc.core.utils.Introspector.getProperty(row, columnName));
            }
        }
    }

    /**
     * Sets the translated label of the list option matching the column value of the row.
     */
    private static void getValueFromListDefinition(ViewModelItem item, Object row, String columnName, com.galtefen.commons.list.List listDefinition) {
        // The property is expected to be a String key. An empty key leaves the item untouched.
        String columnValue = (String)Introspector.getProperty(row, columnName);
        if(StringUtils.isNotEmpty(columnValue)) {
            ArrayList<Option> arrValues = listDefinition.getValues();
            for (Option opt : arrValues) {
                // Options are scanned in list order and the loop stops at the first key that
                // equals the value. If no key matches, the item keeps any value it already had.
                if(columnValue.equals(opt.getKey())) {
                    String labelId = opt.getValue();
                    String value = null;
                    if (StringUtils.isNotEmpty(listDefinition.getBundle())) {
                        // The list's own bundle is used when it defines one; otherwise the
                        // translation is looked up without a bundle. Both calls pass a null
                        // RunData and the same fixed arguments.
                        value = TranslationServiceAccess.getTranslation(listDefinition.getBundle(), labelId, (RunData) null, 1, null);
                    } else {
                        value = TranslationServiceAccess.getTranslation(labelId, (RunData) null, 1, null);
                    }
                    item.setValue(columnName, value);
                    break;
                }
            }
        }
    }
    /**
     * The placeholder result has no context and no security join. It matches users whose status is
     * in getSpecialStatusSet, plus any user with id -1.
     */
    private QueryResult<User> buildEmptyQueryResult() {
    	return new QueryResult<User>("VDocPersistence", "SELECT table FROM UserEntity AS table WHERE (table.status IN (" + getSpecialStatusSet() + ")) OR table.id=-1", "table");
    }
    
    /**
     * Builds the comma list for an IN clause. It starts with "1", or "1,2" when inactive users are
     * shown, then appends ",99" and ",-1" by the display flags. For example, inactive shown,
     * sysadmin hidden and anonymous shown give "1,2,-1".
     */
    private String getStatusSet() {
        String valueStatusSet = displayInactiveUsers() ? "1,2" : "1";

        if(displaySysadmin) valueStatusSet += ",99";
        if(displayAnonymous) valueStatusSet += ",-1";
        return valueStatusSet;
    }
    
    /**
     * Uses the same steps and flags as getStatusSet. The queries combine it with getStatusSet in
     * an OR, or use it alone for sysadmin and placeholder queries.
     */
    private String getSpecialStatusSet() {
        String valueStatusSet = displayInactiveUsers() ? "1,2" : "1";
        if(displaySysadmin) valueStatusSet += ",99";
        if(displayAnonymous) valueStatusSet += ",-1";
        return valueStatusSet;
    }

    /**
     * The first successful read caches the value statically for every instance. The platform key,
     * with a default of true, supplies the default for this kit's own key. If the lookup throws
     * NoSuchElementException, the value becomes true but the flag stays false, so the next call
     * tries again.
     */
    private boolean displayInactiveUsers() {
        if (!checkInactiveUsersConfiguration) {
            try {
            	IConfiguration configuration = Modules.getPortalModule().getConfiguration();
                boolean localDisplayDisabled = configuration.getBooleanUserProperty("com.galtefen.vdoc.selector.user.display.disabled", Boolean.TRUE.booleanValue());
                displayInactiveUsers = configuration.getBooleanUserProperty(CONFURATION_SELECTORS_USERS_DISPLAY_INACTIVE, localDisplayDisabled);
                checkInactiveUsersConfiguration = true;
            } catch (NoSuchElementException e) {
                displayInactiveUsers = true;
            }
        }

        return displayInactiveUsers;
    }
    


}

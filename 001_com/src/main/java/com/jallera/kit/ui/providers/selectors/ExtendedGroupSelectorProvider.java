/*
 * Extends the directory group selector with scoping and extra columns. init and fetchLine load a
 * custom configuration node through ExtendedUserSelectorProvider; when one exists, its columns are
 * added to the view model and its values to each group's row. getQueryResult reads scope-type and
 * takes groups from a protocol URI, a group or organization found by name, a list of organization
 * names, or another field of the same document. Private builders then produce persistence queries:
 * unsecured for the sysadmin login, secured by a security join for other users. Unresolved scopes
 * yield an empty result, and unknown scope types fall back to the parent's query.
 */
package com.jallera.kit.ui.providers.selectors;

import com.galtefen.directory.ui.providers.GroupSelectorProvider;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.domain.DomainFieldToInitialize;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.QueryResultViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Node;

public class ExtendedGroupSelectorProvider extends GroupSelectorProvider {

    /**
     * Scope of the selector
     */
    public static final String SCOPE_TYPE = "scope-type";

    /**
     * If the scope is given by an URI
     */
    public static final String SCOPE_URI = "protocol-uri";

    /**
     * Only group name, use with ExtendedGroupSelectorProvider
     */
    public static final String GROUP_NAME = "group-name";

    /**
     * Organization name to select
     */
    public static final String ORGANIZATION_NAME = "organization-name";

    /**
     * Organization names to select : separated by ; without trim
     */
    public static final String ORGANIZATION_NAMES = "organization-names";

    /**
     * ORGANIZATION name with a field
     */
    public static final String ORGANIZATION_FIELD = "organization-field";

    /**
     * GROUP name with a field
     */
    public static final String GROUP_FIELD = "group-field";

    /**
     * If the organization has to be taken recursive
     */
    public static final String RECURSIVE = "recursive";

    /**
     * Reset or not
     */
    public static final String RESET = "reset";

    /**
     * Reset or not
     */
    protected boolean reset;

    /**
     * Scope field on which the change listener is already registered
     */
    private AbstractField listenedScopeField;


    public ExtendedGroupSelectorProvider(INavigateContext context,
        CtlAbstractView view) {
        super(context, view);
    }

    /**
     * The parent init must run first so that getModel returns the view model, which is cast to a
     * group query-result model before columns are added.
     */
    public void init() {
        super.init();

        Node customNode = ExtendedUserSelectorProvider.loadCustomNode(this);

        if (customNode == null) {
            return;
        }

        QueryResultViewModel<Group> viewModel = (QueryResultViewModel<Group>) this.getModel();

        ExtendedUserSelectorProvider.buildColumns(viewModel, customNode);

    }

    public ViewModelItem fetchLine(Group group) {
        ViewModelItem viewModelItem = super.fetchLine(group);
        // The custom node is loaded again for each line; with no node the parent's row is returned
        // unchanged.
        Node customNode = ExtendedUserSelectorProvider.loadCustomNode(this);

        if (customNode == null) {
            return viewModelItem;
        }

        ExtendedUserSelectorProvider.buildItems(viewModelItem, customNode, group);

        return viewModelItem;
    }

    /**
     * @return The Groups
     */
    @SuppressWarnings("rawtypes")
    @Override
    public QueryResult<Group> getQueryResult() {
        String type = getContext().getParameterString(SCOPE_TYPE);

        // An empty scope-type keeps the parent's behaviour entirely and leaves reset as it was.
        if (StringUtils.isEmpty(type)) {
            return super.getQueryResult();
        }

        // Defines the parameters
        String scopeUri = getContext().getParameterString(SCOPE_URI);
        String organizationName = getContext().getParameterString(ORGANIZATION_NAME);
        String organizationNames = getContext().getParameterString(ORGANIZATION_NAMES);
        String organizationField = getContext().getParameterString(ORGANIZATION_FIELD);
        String groupName = getContext().getParameterString(GROUP_NAME);
        String groupField = getContext().getParameterString(GROUP_FIELD);
        String recursive = getContext().getParameterString(RECURSIVE);
        // recursive defaults to "true"; it is parsed later with Boolean.parseBoolean, so a value
        // such as "1" or "yes" means non-recursive.
        recursive = (StringUtils.isEmpty(recursive)) ? "true" : recursive;

        String resetParameter = getContext().getParameterString(RESET);
        // reset also defaults to true, so a change of the scope field clears this selector's value
        // unless the parameter is set to something other than "true".
        this.reset = StringUtils.isEmpty(resetParameter) ? true : Boolean.parseBoolean(resetParameter);

        // Each branch needs both the matching scope-type and a non-empty value for its own
        // parameter. A type whose parameter is empty skips every branch and reaches the parent
        // query at the end.
        if (SCOPE_URI.equals(type) && StringUtils.isNotEmpty(scopeUri)) {
            IProtocolSupport protocolSupport = (IProtocolSupport) ProtocolURIHelper.getResource(scopeUri);

            // A URI that resolves to nothing gives an empty result rather than an error, while a
            // resource that is neither an organization nor a group raises a design error naming
            // the URI.
            if (protocolSupport == null) {
                return buildEmptyQueryResult();
            }

            if (protocolSupport instanceof Organization) {

                return getGroupsByOrganization(getRootNavigator().getContext(),
                    (Organization) protocolSupport, Boolean.parseBoolean(recursive));

            } else if (protocolSupport instanceof Group) {
                Group group = (Group) protocolSupport;
                return getGroupsByGroup(getRootNavigator().getContext(), group, Boolean.parseBoolean(recursive));

            } else {
                throw new SDKException(getStaticString("LG_DESIGN_ERROR_DIRECTORY_SELECTORS_NOT_SUPPORTED_URI", scopeUri));
            }
        } else if (GROUP_NAME.equals(type) && StringUtils.isNotEmpty(groupName)) {
            // group-name also needs organization-name, because the group is looked up inside that
            // organization; if either lookup finds nothing, the result is empty.
            Organization organization = VDocServices.getDirectoryService().getOrganizationByName(getRootNavigator().getContext(), organizationName);

            if (organization == null) {
                return buildEmptyQueryResult();
            }

            Group group = VDocServices.getDirectoryService().getGroupByName(getRootNavigator().getContext(), groupName, organization);

            if (group == null) {
                return buildEmptyQueryResult();
            }

            return getGroupsByGroup(getRootNavigator().getContext(), group, Boolean.parseBoolean(recursive));
        } else if (ORGANIZATION_NAME.equals(type) && StringUtils.isNotEmpty(organizationName)) {

            Organization organization = VDocServices.getDirectoryService().getOrganizationByName(getRootNavigator().getContext(), organizationName);

            if (organization == null) {
                return buildEmptyQueryResult();
            }

            return getGroupsByOrganization(getRootNavigator().getContext(), organization, Boolean.parseBoolean(recursive));
        } else if (ORGANIZATION_NAMES.equals(type) && StringUtils.isNotEmpty(organizationNames)) {

            // Names are split on semicolons and not trimmed, so "A; B" looks up "A" and " B".
            // Names that match no organization are dropped, and if none match,
            // getGroupsByOrganizations returns an empty result.
            List<String> organizationNamesList = Arrays.asList(organizationNames.split(";"));

            List<Organization> organizations = new ArrayList<Organization>();

            for (String organizationNamesItem : organizationNamesList) {
                Organization organizationScope = VDocServices.getDirectoryService().getOrganizationByName(getRootNavigator().getContext(), organizationNamesItem);
                if (organizationScope != null) {
                    organizations.add(organizationScope);
                }
            }

            return getGroupsByOrganizations(getRootNavigator().getContext(), organizations, Boolean.parseBoolean(recursive));
        } else if (ORGANIZATION_FIELD.equals(type) && StringUtils.isNotEmpty(organizationField)) {
            // The scope field is searched in the document that holds this selector's own field; if
            // it is missing, a design error names both fields.
            AbstractDocument document = getParentSelector().getSelectorField().getAbstractField().getAbstractDocument();

            if (document.hasField(organizationField)) {
                AbstractField scopeField = document.getAbstractFieldByName(organizationField);

                // The listener is added only when the scope field differs by identity from the
                // last one listened to, so repeated queries on the same field do not stack
                // listeners.
                if (scopeField != listenedScopeField) {
                scopeField.addChangeListener(new ChangeListener() {
                        public void onChange(ChangeEvent changeEvent) {
                            // On a change the selector part is refreshed so the group list follows
                            // the new scope. With reset on, the current selection is also cleared,
                            // since it may no longer lie within that scope.
                            getParentSelector().getSelectorField().refreshSelectorPart();

                            if (reset) {
                                getParentSelector().getSelectorField().getAbstractField().setValue(null);
                            }
                        }
                    });
                    listenedScopeField = scopeField;
                }

                Object object = scopeField.getValue();
                // The field value is cast directly, so the field must hold an Organization or
                // nothing; an empty field gives an empty result.
                Organization organization = (Organization) object;

                if (organization == null) {
                    return buildEmptyQueryResult();
                }

                return getGroupsByOrganization(getRootNavigator().getContext(),
                    organization, Boolean.parseBoolean(recursive));
            } else {
                throw new SDKException(getStaticString(
                        "LG_DESIGN_ERROR_DIRECTORY_SELECTORS_FIELD",
                        getParentSelector().getSelectorField().getAbstractField().getName(), organizationField));
            }
        } else if (GROUP_FIELD.equals(type) && StringUtils.isNotEmpty(groupField)) {
            AbstractDocument document = getParentSelector().getSelectorField().getAbstractField().getAbstractDocument();

            if (document.hasField(groupField)) {
                AbstractField scopeField = document.getAbstractFieldByName(groupField);

                if (scopeField != listenedScopeField) {
                scopeField.addChangeListener(new ChangeListener() {
                        public void onChange(ChangeEvent changeEvent) {
                            getParentSelector().getSelectorField().refreshSelectorPart();

                            if (reset) {
                                getParentSelector().getSelectorField().getAbstractField().setValue(null);
                            }
                        }
                    });
                    listenedScopeField = scopeField;
                }

                Object object = scopeField.getValue();
                // As in the organization case, the field must hold a Group, and an empty field
                // gives an empty result.
                Group group = (Group) object;

                if (group == null) {
                    return buildEmptyQueryResult();
                }

                return getGroupsByGroup(getRootNavigator().getContext(), group, Boolean.parseBoolean(recursive));
            } else {
                throw new SDKException(getStaticString(
                        "LG_DESIGN_ERROR_DIRECTORY_SELECTORS_FIELD",
                        getParentSelector().getSelectorField().getAbstractField().getName(), groupField));
            }
        }

        // Reached when the scope-type is unknown or its parameter is empty.
        return super.getQueryResult();
    }

    @SuppressWarnings("rawtypes")
    private QueryResult<Group> getGroupsByOrganization(IContext context, Organization organization, boolean isRecursive) {
        if (isRecursive) {
            String sqlSecurityPath = ExtendedUserSelectorProvider.buildSecurityPath(organization);

            if (isSysadmin(context)) {
                String sqlQuery = "SELECT table FROM GroupEntity AS table WHERE securityPath LIKE '" + sqlSecurityPath +
                    "%' AND (table.status IN (1,2))";

                return new QueryResult("VDocPersistence", sqlQuery, "table");
            } else {
                String sqlQuery = "SELECT table FROM GroupEntity AS table, GroupEntitySecurity AS security WHERE (table.securityId = security.securityId <SECURITY>) AND (table.securityPath LIKE '" +
                    sqlSecurityPath + "%') AND (table.status IN (1,2))";

                return new QueryResult("VDocPersistence", sqlQuery,
                    context, QueryResult.SecuredType.SECURED, "table", null, organization, new DomainFieldToInitialize[0]);
            }
        } else {
            return VDocServices.getDirectoryService().getGroupsInOrganization(context, organization);
        }
    }


    @SuppressWarnings("rawtypes")
    private QueryResult<Group> getGroupsByOrganizations(IContext context, List<Organization> organizations, boolean isRecursive) {
        if (organizations.isEmpty()) {
            return buildEmptyQueryResult();
        }

        String sqlQuery;
        if (isSysadmin(context)) {
            sqlQuery = "SELECT table FROM GroupEntity AS table WHERE (table.status IN (1,2)) AND ";
        } else {
            sqlQuery = "SELECT table FROM GroupEntity AS table, GroupEntitySecurity AS security WHERE (table.securityId = security.securityId <SECURITY>) AND (table.status IN (1,2)) AND ";
        }

        // the OR conditions are grouped so that they stay bound to the status and security conditions
        sqlQuery += "(";
        int size = organizations.size();
        for (Organization organization : organizations) {
            // If recursive, select all groups of the tree
            String sqlSecurityPath = ExtendedUserSelectorProvider.buildSecurityPath(organization);
            String sqlQueryPart = "securityPath LIKE '" + sqlSecurityPath;
            // Without recursion the pattern gets a U after the path and before the wildcard,
            // narrowing the match; with recursion any path starting with the organization's path
            // matches.
            sqlQueryPart += (isRecursive ? "%'" : "U%'");
            sqlQuery += sqlQueryPart;
            size--;
            if (size > 0) {
                sqlQuery += " OR ";
            }

        }
        sqlQuery += ")";

        if (isSysadmin(context)) {
            return new QueryResult("VDocPersistence", sqlQuery, "table");
        } else {
            return new QueryResult("VDocPersistence", sqlQuery,
                context, QueryResult.SecuredType.SECURED, "table", null, null, new DomainFieldToInitialize[0]);
        }
    }

    @SuppressWarnings("rawtypes")
    private QueryResult<Group> getGroupsByGroup(IContext context, Group group, boolean isRecursive) {
        String sqlFragment = "";
        if (isRecursive) {
            Collection<Group> children = group.getAllChildren();

            int count = children.size();
            String inSet = "";
            for (Group child : children) {
                inSet += child.getId().toString();
                if (count > 1) {
                    inSet += ",";
                }
                count--;
            }
            // A group with no descendants leaves inSet empty, so no IN clause is added and only
            // direct children are selected.
            if (StringUtils.isNotEmpty(inSet)) {
                sqlFragment = " OR g.id IN (" + inSet + ")";
            }
        }

        QueryResult<Group> result = null;
        if (isSysadmin(context)) {
            String sqlQuery = "SELECT table FROM GroupEntity AS g JOIN g.children as table WHERE (g.id = :group" + sqlFragment +
                    ") AND table.status IN (1,2) AND g.status IN (1,2)";

            result = new QueryResult("VDocPersistence", sqlQuery, "table");
            // The group id is bound as the named parameter :group rather than written into the
            // query text.
            result.addParameter("group", group.getId().toLong());
        } else {
            String sqlQuery = "SELECT table FROM GroupEntity AS g JOIN g.children as table, GroupEntitySecurity AS security WHERE (table.securityId = security.securityId <SECURITY>) AND (g.id = :group" + sqlFragment +
                ") AND table.status IN (1,2) AND g.status IN (1,2)";

            result = new QueryResult("VDocPersistence", sqlQuery,
                context, QueryResult.SecuredType.SECURED, "table", null, null, new DomainFieldToInitialize[0]);
            result.addParameter("group", group.getId().toLong());
        }

        return result;
    }

    /**
     * Sysadmin is recognised only by the login "sysadmin"; a null context or user counts as not
     * sysadmin and so takes the secured query path.
     */
    private boolean isSysadmin(IContext context) {
       return (context != null && context.getUser() != null && "sysadmin".equals(context.getUser().getLogin())); 
    }
        /**
         * Gives callers a QueryResult object in place of null, restricted to the id -1.
         */
        private QueryResult<Group> buildEmptyQueryResult() {
        return new QueryResult("VDocPersistence", "SELECT table FROM GroupEntity AS table WHERE table.id=-1", "table");
    }
}

/*
 * Turns a selector's group scope into the list of users it offers. getMembers reads scope-type
 * from the navigation context and handles four kinds of scope: a protocol URI, one group name, a
 * semicolon-separated list of group names, or a workflow field that holds a group. It looks up the
 * group or groups in the directory and takes either their direct members or, by default,
 * getAllMembers. Inactive users are removed unless displayInactiveUsers allows them. Both helpers
 * are package-visible, and OrganizationOperatorsExtension calls them so the two selectors apply
 * the same inactive-user rule.
 */
package com.jallera.kit.ui.providers.selectors.extensions;

import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Allow selection of a group or parts of it. <br>
 * 
 * <p>
 * Group can be defined via : <br>
 * A protocol URI, a name, a list of names<br>
 * or a field of a workflow instance.<br>
 * 
 * </p>
 * 
 */
public class GroupOperatorsExtension {

    private static final Logger LOG = Logger.getLogger(GroupOperatorsExtension.class);

    /**
     * Returns the users of the group scope described by the navigation parameters.
     */
    public static Collection<IUser> getMembers(INavigateContext navigateContext, IContext context,
            IWorkflowInstance workflowInstance, IProperty property) {

        // Switch over the scope
        final String type = navigateContext.getParameterString("scope-type");
        // With no scope type nothing can be resolved, so an empty list is returned before any
        // other parameter is read.
        if (StringUtils.isEmpty(type)) {
            return new ArrayList<>();
        }

        // get other parameters for switched scope
        final String scopeUri = navigateContext.getParameterString("protocol-uri");
        final String organizationName = navigateContext
                .getParameterString("organization-name");
        final String groupName = navigateContext.getParameterString("group-name");
        final String groupNames = navigateContext.getParameterString("group-names");
        final String groupField = navigateContext.getParameterString("group-field");

        final String recursiveParameter = navigateContext
                .getParameterString("recursive");
        // A missing or empty value means recursive. Any other value goes through
        // Boolean.parseBoolean, so only "true" in any letter case keeps recursion, and text such
        // as "yes" or "1" turns it off.
        final boolean recursive = StringUtils.isEmpty(recursiveParameter) ? true : Boolean
                .parseBoolean(recursiveParameter);

        // Read once per call so that every branch filters inactive users the same way.
        final boolean displayInactiveUsers = displayInactiveUsers();

        // Look for the correct scope type
        // protocol-uri
        if ("protocol-uri".equals(type) && StringUtils.isNotEmpty(scopeUri)) {
            IProtocolSupport protocolSupport = (IProtocolSupport) ProtocolURIHelper.getResource(scopeUri);
            // A URI that resolves to nothing gives an empty list, not an exception.
            if (protocolSupport == null) {
                return new ArrayList<>();
            }

            // Only a group is accepted. Any other resource kind reached through the URI raises an
            // SDKException whose localized message includes the URI.
            if (protocolSupport instanceof IGroup) {
                if (!recursive) {
                    // The non-recursive case takes the group's direct members through getMembers.
                    // The cast narrows the collection's element type to IUser.
                    final Collection<IUser> users = CollectionUtils.cast(((IGroup) protocolSupport).getMembers(), IUser.class);
                    if (displayInactiveUsers) {
                        return users;
                    } else {
                        return getActiveUsers(users);
                    }
                } else {
                    // The recursive case, which is also the default, uses getAllMembers in place
                    // of getMembers.
                    final Collection<IUser> users = CollectionUtils.cast(((IGroup) protocolSupport).getAllMembers(), IUser.class);
                    if (displayInactiveUsers) {
                        return users;
                    } else {
                        return getActiveUsers(users);
                    }
                }
            } else {
                // Protocol URI not valid
                throw new SDKException(Modules.getWorkflowModule().getStaticString(
                        "LG_DESIGN_ERROR_DIRECTORY_SELECTORS_NOT_SUPPORTED_URI", scopeUri));
            }
        } else if ("group-names".equals(type) && StringUtils.isNotEmpty(groupNames)) {
            // Group names are resolved inside a named organization. If that organization is not
            // found, no group can be looked up and the result is empty.
            final Organization organization = VDocServices.getDirectoryService().getOrganizationByName(context,
                    organizationName);
            if (organization == null) {
                return new ArrayList<>();
            }

            // Names are split on ';' without trimming. "Sales;Support" gives two lookups, while
            // "Sales; Support" looks up " Support" with its leading space.
            final List<String> groupNamesList = Arrays.asList(groupNames.split(";"));
            final List<Group> groups = new ArrayList<>();

            for (final String groupNamesItem : groupNamesList) {

                final Group groupScope = VDocServices.getDirectoryService().getGroupByName(context, groupNamesItem,
                        organization);
                // A name that matches no group is skipped without error, so the result holds only
                // the groups that were found.
                if (groupScope != null) {
                    groups.add(groupScope);
                }
            }

            // Members of each found group are appended in list order with no deduplication. A user
            // who belongs to two of the listed groups appears twice.
            final Collection<IUser> allUsers = new ArrayList<>();
            for (final Group group : groups) {
                if (!recursive) {
                    final Collection<IUser> users = CollectionUtils.cast(group.getMembers(), IUser.class);
                    if (displayInactiveUsers) {
                        allUsers.addAll(users);

                    } else {
                        allUsers.addAll(getActiveUsers(users));
                    }
                } else {
                    final Collection<IUser> users = CollectionUtils.cast(group.getAllMembers(), IUser.class);
                    if (displayInactiveUsers) {
                        allUsers.addAll(users);

                    } else {
                        allUsers.addAll(getActiveUsers(users));
                    }
                }
            }
            return allUsers;

        } else if ("group-name".equals(type) && StringUtils.isNotEmpty(groupName)) {
            // organization name is mandatory in this case
            final Organization organization = VDocServices.getDirectoryService().getOrganizationByName(context,
                    organizationName);
            // An unknown organization or an unknown group name both give an empty list, not an
            // exception.
            if (organization == null) {
                return new ArrayList<>();
            }

            final IGroup group = VDocServices.getDirectoryService().getGroupByName(context, groupName, organization);
            if (group == null) {
                return new ArrayList<>();
            }

            if (!recursive) {
                final Collection<IUser> users = CollectionUtils.cast(group.getMembers(), IUser.class);
                if (displayInactiveUsers) {
                    return users;

                } else {
                    return getActiveUsers(users);
                }
            } else {
                final Collection<IUser> users = CollectionUtils.cast(group.getAllMembers(), IUser.class);

                if (displayInactiveUsers) {
                    return users;

                } else {
                    return getActiveUsers(users);
                }
            }
        } else if ("group-field".equals(type) && StringUtils.isNotEmpty(groupField)) {
            // The field value is cast straight to IGroup, so a field holding another type fails at
            // this cast. An empty field gives an empty list.
            final IGroup group = (IGroup) workflowInstance.getValue(groupField);
            if (group == null) {
                return new ArrayList<>();
            }
            if (!recursive) {
                final Collection<IUser> users = CollectionUtils.cast(group.getMembers(), IUser.class);
                if (displayInactiveUsers) {
                    return users;

                } else {
                    return getActiveUsers(users);
                }
            } else {
                final Collection<IUser> users = CollectionUtils.cast(group.getAllMembers(), IUser.class);

                if (displayInactiveUsers) {
                    return users;

                } else {
                    return getActiveUsers(users);
                }
            }
        }

        // Reached for an unrecognised scope type, or when the parameter the given type needs is
        // empty.
        return new ArrayList<>();
    }

    /**
     * Compute list of users, extracting inactive users.
     * 
     * @param users
     *            List of users
     * @return List of active users (never <code>null</code>)
     */
    static Collection<IUser> getActiveUsers(Collection<IUser> users) {
        // Keeps only users whose isEnable is true and preserves input order. The input must be
        // non-null, and an empty input gives an empty list.
        final Collection<IUser> activeUsers = new ArrayList<>();

        for (IUser user : users) {
            if (user.isEnable()) {
                activeUsers.add(user);
            }
        }

        return activeUsers;
    }

    /**
     * @return <code>true</code> if deactivated users should be displayed in selector
     */
    static boolean displayInactiveUsers() {
        // Starts as true so that inactive users are shown if either configuration lookup throws
        // NoSuchElementException.
        boolean displayInactiveUsers = true;

        try {
            // Each lookup passes a fallback as its second argument. The local property is
            // consulted first with the user property's value as its default, and the user property
            // itself falls back to TRUE. For example, if the user property is false and the local
            // property is unset, the result is false and inactive users are hidden.
            final IConfiguration configuration = Modules.getPortalModule().getConfiguration();

            // Default value, taken from the user property
            final boolean localDisplayDisabled = configuration.getBooleanUserProperty(
                    "com.galtefen.vdoc.selector.user.display.disabled", Boolean.TRUE);

            // Override default value with local property, if defined
            displayInactiveUsers = configuration.getBooleanProperty(
                    "com.jallera.directory.selectors.users.displayInactive", localDisplayDisabled);

        } catch (NoSuchElementException ex) {
            // Property not defined : ignore exception and keep the current value
        }
        return displayInactiveUsers;
    }
}

/*
 * Turns a selector's organization scope into users, using the same parameter scheme as
 * GroupOperatorsExtension. scope-type selects a protocol URI, an organization name, or a workflow
 * field that holds an organization. A non-recursive scope takes the organization's direct members.
 * A recursive scope, the default, goes through getAllMembers, which walks the sub-organization
 * tree itself. The inactive-user setting and the filtering both come from GroupOperatorsExtension,
 * so group and organization selectors answer the same way.
 */
package com.jallera.kit.ui.providers.selectors.extensions;

import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Allow selection of an organization or parts of it. <br>
 * <p>
 * Organization can be defined via : <br>
 * <li>An URI</li> <br>
 * <li>A name</li><br>
 * <li>A field</li><br>
 * </p>
 * 
 */
public class OrganizationOperatorsExtension {

    private static final Logger LOG = Logger.getLogger(OrganizationOperatorsExtension.class);

    /**
     * Returns the users of the organization scope described by the navigation parameters.
     */
    public static Collection<IUser> getMembers(INavigateContext navigateContext, IContext context,
            IWorkflowInstance workflowInstance, IProperty property) {

        // Switch over the scope
        final String type = navigateContext.getParameterString("scope-type");
        // With no scope type the call ends here with an empty list.
        if (StringUtils.isEmpty(type)) {
            return new ArrayList<>();
        }

        // get other parameters for switched scope
        final String scopeUri = navigateContext.getParameterString("protocol-uri");
        final String organizationName = navigateContext
                .getParameterString("organization-name");
        final String organizationField = navigateContext.getParameterString("organization-field");

        final String recursiveParameter = navigateContext
                .getParameterString("recursive");
        // An empty value means recursive. Otherwise only "true", in any letter case, keeps
        // recursion on.
        final boolean recursive = StringUtils.isEmpty(recursiveParameter) ? true
                : Boolean.parseBoolean(recursiveParameter);

        // Reuses the group selector's configuration lookup so both selectors share one
        // inactive-user rule.
        final boolean displayInactiveUsers = GroupOperatorsExtension.displayInactiveUsers();

        // Look for the correct scope type
        // protocol-uri
        if ("protocol-uri".equals(type) && StringUtils.isNotEmpty(scopeUri)) {
            IProtocolSupport protocolSupport = (IProtocolSupport) ProtocolURIHelper.getResource(scopeUri);
            // A URI that resolves to nothing gives an empty list.
            if (protocolSupport == null) {
                return new ArrayList<>();
            }

            // The check is against the Organization domain class. Any other resource reached
            // through the URI raises an SDKException with a localized message that includes the
            // URI.
            if (protocolSupport instanceof Organization) {
                if (!recursive) {
                    final Collection<IUser> users = CollectionUtils.cast(((Organization) protocolSupport).getMembers(),
                            IUser.class);
                    if (displayInactiveUsers) {
                        return users;
                    } else {
                        return GroupOperatorsExtension.getActiveUsers(users);
                    }
                } else {
                    // Recursive members come from this class's own tree walk, which returns a set.
                    // A user found in several sub-organizations therefore appears once, in no
                    // defined order.
                    final Collection<IUser> users = getAllMembers(((Organization) protocolSupport));
                    if (displayInactiveUsers) {
                        return users;
                    } else {
                        return GroupOperatorsExtension.getActiveUsers(users);
                    }
                }
            } else {
                // Protocol URI not valid
                throw new SDKException(Modules.getWorkflowModule().getStaticString(
                        "LG_DESIGN_ERROR_DIRECTORY_SELECTORS_NOT_SUPPORTED_URI", scopeUri));
            }
        } else if ("organization-name".equals(type)
                && StringUtils.isNotEmpty(organizationName)) {

            // The organization is looked up by name through the directory service. An unknown name
            // gives an empty list.
            final Organization organization = VDocServices.getDirectoryService().getOrganizationByName(context,
                    organizationName);
            if (organization == null) {
                return new ArrayList<>();
            }
            if (!recursive) {
                final Collection<IUser> users = CollectionUtils.cast(organization.getMembers(), IUser.class);
                if (displayInactiveUsers) {
                    return users;

                } else {
                    return GroupOperatorsExtension.getActiveUsers(users);
                }
            } else {
                final Collection<IUser> users = getAllMembers(organization);

                if (displayInactiveUsers) {
                    return users;

                } else {
                    return GroupOperatorsExtension.getActiveUsers(users);
                }
            }

        } else if ("organization-field".equals(type) && StringUtils.isNotEmpty(organizationField)) {
            // The field value is cast straight to IOrganization, so a value of another type fails
            // at this cast. An empty field gives an empty list.
            final IOrganization organization = (IOrganization) workflowInstance.getValue(organizationField);
            if (organization == null) {
                return new ArrayList<>();
            }
            if (!recursive) {
                final Collection<IUser> users = CollectionUtils.cast(organization.getMembers(), IUser.class);
                if (displayInactiveUsers) {
                    return users;

                } else {
                    return GroupOperatorsExtension.getActiveUsers(users);
                }
            } else {
                final Collection<IUser> users = getAllMembers(organization);

                if (displayInactiveUsers) {
                    return users;

                } else {
                    return GroupOperatorsExtension.getActiveUsers(users);
                }
            }
        }

        // Reached for an unrecognised scope type, or when the parameter the chosen type needs is
        // empty.
        return new ArrayList<>();
    }

    /**
     * Compute and return the list of all members of the organization and all its sub-organizations.
     * 
     * @param organization
     *            The entry organization
     * @return List of members (may be empty) (never <code>null</code>)
     */
    public static Collection<IUser> getAllMembers(IOrganization organization) {
        // A raw HashSet collects members, so a user who appears at several levels of the tree
        // collapses into one entry. For example, a root with members A and B and a child with B
        // and C gives {A, B, C}.
        final HashSet allMembers = new HashSet<>();
        allMembers.addAll((organization.getMembers()));
        // Descends depth-first into every child organization. Recursion stops at organizations
        // that have no children.
        for (IOrganization child : organization.getOrganizations()) {
            allMembers.addAll(getAllMembers(child));
        }
        // The raw set is returned as a Collection of IUser without any per-element cast. Callers
        // therefore get unordered, duplicate-free members.
        return allMembers;
    }
}

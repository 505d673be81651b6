package com.jallera.kit.ui.providers.selectors.extensions;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;

/**
 * Allow selection of the members of the operator role of a property. <br>
 * 
 * <p>
 * Members can be filtered to exclude the current user<br>
 * or the creator of the workflow instance.<br>
 * 
 * </p>
 * 
 */
public class OperatorsExtension {

    private static final Logger LOG = Logger.getLogger(OperatorsExtension.class);

    /**
     * Returns the operator role members of the property, without the filtered user.
     */
    public static Collection<IUser> getMembers(INavigateContext navigateContext, IContext context,
            IWorkflowInstance workflowInstance, IProperty property) {

        // Switch over the scope
        final String type = navigateContext.getParameterString("scope-type");
        if (StringUtils.isEmpty(type)) {
            return new ArrayList<>();
        }

        // get other parameters for switched scope
        final String filter = navigateContext.getParameterString("filter");

        final String recursiveParameter = navigateContext
                .getParameterString("recursive");

        // An absent or empty value means true. Otherwise only "true", in any case, gives true.
        final boolean recursive = StringUtils.isEmpty(recursiveParameter) ? true
                : Boolean.parseBoolean(recursiveParameter);

        final boolean displayInactiveUsers = displayInactiveUsers();

        // Look for the correct scope type
        if ("filter".equals(type) && StringUtils.isNotEmpty(filter)) {
            final Collection<IUser> filteredUsers = new ArrayList<>();

            try {
                // The role is looked up by the property name in the catalog of the instance, so
                // property and workflowInstance must not be null here.
                final IOperatorRole operatorRole = Modules.getWorkflowModule().getOperatorRole(context,
                        workflowInstance.getCatalog(), property.getName());

                Collection<IUser> members = null;

                if (recursive) {
                    members = CollectionUtils.cast(operatorRole.getAllMembers(), IUser.class);
                } else {
                    members = CollectionUtils.cast(operatorRole.getMembers(), IUser.class);
                }

                // Inactive users are removed before the user filter runs, so the returned list
                // keeps both rules.
                if (!displayInactiveUsers) {
                    members = getActiveUsers(members);
                }

                // Get the user to filter
                IUser filteredUser = null;
                // "iUser" removes the current user and "sys_Creator" removes the instance creator.
                // Any other filter value leaves filteredUser null, so no member is removed.
                if ("iUser".equals(filter)) {
                    filteredUser = context.getUser();
                } else if ("sys_Creator".equals(filter)) {
                    filteredUser = workflowInstance.getCreatedBy();
                }

                // Apply filter
                for (final IUser member : members) {
                    if (!member.equals(filteredUser)) {
                        filteredUsers.add(member);
                    }
                }

                return filteredUsers;

            } catch (final Exception e) {
                // Every exception in this block is rethrown wrapped in an SDKException, including
                // one from a missing role or a null argument.
                throw new SDKException(e);
            }

        }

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
        boolean displayInactiveUsers = true;

        try {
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

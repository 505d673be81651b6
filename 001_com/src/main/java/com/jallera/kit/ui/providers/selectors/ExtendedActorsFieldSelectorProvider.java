/*
 * Supplies the users offered by an actors field selector, in two modes chosen by the class-name
 * parameter. Without that parameter, getObjects takes the parent provider's users. With it,
 * getMembers finds a getMembers method by reflection on the named class and calls it with the
 * workflow instance and property of the current field. Both paths may then append the sysadmin and
 * anonymous users. Each of these has a portal configuration default that a non-empty navigation
 * parameter overrides.
 */
package com.jallera.kit.ui.providers.selectors;

import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.studio.providers.fields.ActorsFieldSelectorProvider;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.utils.CollectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

public class ExtendedActorsFieldSelectorProvider extends ActorsFieldSelectorProvider {

	/**
	 * Parameter of the class name that provides the members
	 */
	public static final String CLASS_NAME = "class-name";

	/**
     * Scope of the selector
     */
	public static final String SCOPE_TYPE = "scope-type";

	/**
     * If the scope is given by an URI
     */
	public static final String SCOPE_URI = "protocol-uri";

	/**
     * If the organization has to be taken recursive
     */
	public static final String RECURSIVE = "recursive";

	/**
     * Organization name
     */
	public static final String ORGANIZATION_NAME = "organization-name";

	/**
     * ORGANIZATION name with a field
     */
	public static final String ORGANIZATION_FIELD = "organization-field";

	/**
     * Group name
     */
	public static final String GROUP_NAME = "group-name";

	/**
     * Group names
     */
	public static final String GROUP_NAMES = "group-names";

	/**
     * Group name with a field
     */
	public static final String GROUP_FIELD = "group-field";

	/**
     * Displays sysadmin user ?
     */
	public static final String DISPLAY_SYSADMIN = "display-sysadmin";

	/**
     * Displays anonymous user ?
     */
	public static final String DISPLAY_ANONYMOUS = "display-anonymous";

	/**
     * Filter
     */
	public static final String FILTER = "filter";

    public ExtendedActorsFieldSelectorProvider(INavigateContext context,
            CtlAbstractView view) {
        super(context, view);
    }

    @Override
    public Collection<User> getObjects() {
		String className = getContext().getParameterString(CLASS_NAME);

        // An empty or absent class name selects the parent provider's list; any other value
        // switches to the reflective path.
        if (StringUtils.isEmpty(className)) {
            boolean displaySysadmin = Modules.getPortalModule().getConfiguration().getBooleanProperty("com.jallera.directory.selectors.users.displaySysadmin", false);

            boolean displayAnonymous = Modules.getPortalModule().getConfiguration().getBooleanProperty("com.jallera.directory.selectors.users.displayAnonymous", false);

			String displaySysadminParameter = getContext().getParameterString(DISPLAY_SYSADMIN);
            // A non-empty parameter overrides the portal setting, which itself defaults to false.
            // With the setting true and the parameter "false" the user is hidden, and a parameter
            // such as "yes" also gives false, because parseBoolean accepts only "true", ignoring
            // case.
            displaySysadmin = StringUtils.isEmpty(displaySysadminParameter) ? displaySysadmin : Boolean.parseBoolean(displaySysadminParameter);

			String displayAnonymousParameter = getContext().getParameterString(DISPLAY_ANONYMOUS);
            displayAnonymous = StringUtils.isEmpty(displayAnonymousParameter) ? displayAnonymous : Boolean.parseBoolean(displayAnonymousParameter);

            // Extra users are added straight into the collection the parent returns, so that
            // collection must accept additions.
            Collection<User> users = super.getObjects();
            if (displaySysadmin) {
                users.add((User) Modules.getDirectoryModule().getSysadmin());
            }

            if (displayAnonymous) {
                users.add((User) Modules.getDirectoryModule().getAnonymous());
            }

            return users;
        } else {
            try {
                // Any failure in the reflective lookup or call, casts included, is rethrown
                // wrapped in SDKException.
                return getMembers(className);
            } catch (Exception e) {
                throw new SDKException(e);
            }
        }
    }

	protected Collection<User> getMembers(String className) throws WorkflowModuleException {
		boolean displaySysadmin = Modules.getPortalModule().getConfiguration().getBooleanProperty("com.jallera.directory.selectors.users.displaySysadmin", false);
		boolean displayAnonymous = Modules.getPortalModule().getConfiguration().getBooleanProperty("com.jallera.directory.selectors.users.displayAnonymous", false);

		String displaySysadminParameter = getContext().getParameterString(DISPLAY_SYSADMIN);
		displaySysadmin = StringUtils.isEmpty(displaySysadminParameter) ? displaySysadmin : Boolean.parseBoolean(displaySysadminParameter);

		String displayAnonymousParameter = getContext().getParameterString(DISPLAY_ANONYMOUS);
		displayAnonymous = StringUtils.isEmpty(displayAnonymousParameter) ? displayAnonymous : Boolean.parseBoolean(displayAnonymousParameter);

		Collection<IUser> users = new ArrayList<IUser>();


		// The current field comes from the CURRENT_FIELD context object, which must be a
		// CoreField. Its document gives the workflow instance, and the field also gives the
		// property passed to the member class.
		IWorkflowInstance workflowInstance = Modules.getWorkflowModule().getWorkflowInstance(((CoreField)this.context.getParameterObject("CURRENT_FIELD")).getDocument());

		IProperty property = ((CoreField) this.context.getParameterObject("CURRENT_FIELD")).getProperty();

		// The three-argument signature (IContext, IWorkflowInstance, IProperty) is tried first and
		// gets the root navigator's context. The four-argument one, with the navigate context in
		// front, is tried only if the first is absent. If the class has neither public method,
		// users stays the empty list and only the optional sysadmin and anonymous users are
		// returned.
		if (methodExists(className, "getMembers", new Class[]{IContext.class, IWorkflowInstance.class, IProperty.class})) {
			users = (Collection<IUser>) SDKExtensionHelper.fireObjectMethod(className, "getMembers", new Class[]{IContext.class, IWorkflowInstance.class, IProperty.class}, new Object[]{getRootNavigator().getContext(), workflowInstance, property});
		} else if (methodExists(className, "getMembers", new Class[]{INavigateContext.class, IContext.class, IWorkflowInstance.class, IProperty.class})) {
			users = (Collection<IUser>) SDKExtensionHelper.fireObjectMethod(className, "getMembers",new Class[]{INavigateContext.class, IContext.class, IWorkflowInstance.class, IProperty.class},
				new Object[]{getContext(), getRootNavigator().getContext(), workflowInstance, property});
		}

		// A null result from the member class is replaced by a new list so the additions below
		// have a collection to go into; an empty result is replaced as well.
		if (users == null || users.isEmpty()) {
			users = new ArrayList<IUser>();
		}

		if (displaySysadmin) {
			users.add(Modules.getDirectoryModule().getSysadmin());
		}

		if (displayAnonymous) {
			users.add(Modules.getDirectoryModule().getAnonymous());
		}
		// The IUser list is returned as a collection of User, the type getObjects declares.
		return CollectionUtils.cast(users, User.class);
	}

	/**
	 * Reports whether className names a loadable class with a public method of that name and those
	 * exact parameter types, inherited methods included. getMethod throws instead of returning
	 * null when nothing matches, so an unknown class or method reaches the catch and gives false.
	 */
	public static boolean methodExists(String className, String methodName, Class<?>[] invokeClasses) {
		try {
			Class clazz = Class.forName(className);
			Method m = clazz.getMethod(methodName, invokeClasses);
			if (m != null) {
				return true;
			}
			return false;

		} catch (Exception e) {
			return false;
		}
	}

}

/*
 * View extension that narrows a view to the rows whose linkedUsers field contains the logged-on
 * user, by adding to the query definition before the view runs. onPrepareView adds the filter and
 * then defers to the parent, while onPrepareItem does nothing for each row. No filter is added
 * when there is no logged-on user or when that user is the sysadmin.
 */
package com.wellavan.composer.ui.extensions.view;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.view.extensions.ViewItem;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.views.query.Field;
import com.galtefen.vdp.views.query.Fieldgroup;
import com.galtefen.vdp.views.query.Filters;
import com.galtefen.vdp.views.query.ObjectFactory;

/**
 * The Class FilterMultipleUsersViewExtension . This class filters the multiple users
 * list on onPrepareView to the logged on user
 */
public class FilterMultipleUsersViewExtension extends BaseViewExtension {

	private static final long serialVersionUID = 5765914578442242248L;
    private static final Logger LOGGER = Logger.getLogger(FilterMultipleUsersViewExtension.class);

	@Override
	public void onPrepareItem(ViewItem viewItem) {

	}

	@Override
	public boolean onPrepareView(Definition viewDefinition) {
        addFilterUserConnected(getWorkflowModule(), viewDefinition);
		return super.onPrepareView(viewDefinition);
	}

    /**
     * Adds the filter user connected.
     *
     * @param workflowModule
     *            the workflow module
     * @param viewDefinition
     *            the view definition
     */
    private static void addFilterUserConnected(final IWorkflowModule workflowModule, Definition viewDefinition) {
        try {
            final IUser loggedUser = workflowModule.getLoggedOnUser();
            // The null check guards the getId call below; the equality test against getSysadmin()
            // leaves the sysadmin's view unfiltered.
            if (null != loggedUser && !workflowModule.getSysadmin().equals(loggedUser)) {
                Filters filters = viewDefinition.getFilters();
                // The new group is nested in the definition's existing top-level field group, so
                // it combines with the filters already there through that group's own operator.
                Fieldgroup fieldGroup = filters.getFieldgroup();
                ObjectFactory objFactory = new ObjectFactory();
                Fieldgroup userFieldGroup = objFactory.createFieldgroup();
                // The OR group holds a single field, so for now it matches exactly when that field
                // matches.
                userFieldGroup.setOperator("OR");

                Field users = objFactory.createField();
                users.setName("linkedUsers");
                users.setOperator("in");
                // The value is the user's id as a string, matched with the "in" operator against
                // the multi-valued linkedUsers field.
                users.setValue(loggedUser.getId().toString());
                userFieldGroup.getFieldgroupOrField().add(users);
                fieldGroup.getFieldgroupOrField().add(userFieldGroup);
            }
        } catch (Exception e) {
            // Errors are shown through the navigator and logged, and onPrepareView then still
            // calls the parent, so the view is prepared without the user filter.
            Navigator.getNavigator().processErrors(e, true);
            LOGGER.error(e);
        }
    }




}

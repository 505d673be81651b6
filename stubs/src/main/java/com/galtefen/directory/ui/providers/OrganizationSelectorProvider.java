/* Stand-in for the host platform, which is not available here: the selector of organizations: the organizations of the directory, with their path. */
package com.galtefen.directory.ui.providers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

public class OrganizationSelectorProvider extends DirectorySelectorProvider<Organization> {

	public OrganizationSelectorProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
	}

	@Override
	public QueryResult<Organization> getQueryResult() {
		return new QueryResult<>("VDocPersistence", "SELECT table FROM OrganizationEntity AS table WHERE table.status IN (1)", "table");
	}

	@Override
	public ViewModelItem fetchLine(Organization organization) {
		ViewModelItem line = super.fetchLine(organization);
		line.setValue("path", organization.getPathLabel());
		return line;
	}
}

/* Stand-in for the host platform, which is not available here: the selector of groups: the groups of the directory, with their organization. */
package com.galtefen.directory.ui.providers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

public class GroupSelectorProvider extends DirectorySelectorProvider<Group> {

	public GroupSelectorProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
	}

	@Override
	public QueryResult<Group> getQueryResult() {
		return new QueryResult<>("VDocPersistence", "SELECT table FROM GroupEntity AS table WHERE table.status IN (1,2)", "table");
	}

	@Override
	public ViewModelItem fetchLine(Group group) {
		ViewModelItem line = super.fetchLine(group);
		line.setValue("organization", group.getOrganization() == null ? null : group.getOrganization().getLabel());
		return line;
	}
}

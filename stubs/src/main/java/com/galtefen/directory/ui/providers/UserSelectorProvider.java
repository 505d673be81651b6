/* Stand-in for the host platform, which is not available here: the selector of users: the enabled users of the directory, with their login, full name and organization. */
package com.galtefen.directory.ui.providers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

public class UserSelectorProvider extends DirectorySelectorProvider<User> {

	public UserSelectorProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
	}

	@Override
	public QueryResult<User> getQueryResult() {
		return new QueryResult<>("VDocPersistence", "SELECT table FROM UserEntity AS table WHERE table.status IN (1)", "table");
	}

	@Override
	public ViewModelItem fetchLine(User user) {
		ViewModelItem line = super.fetchLine(user);
		line.setValue("login", user.getLogin());
		line.setValue("fullName", user.getFullName());
		line.setValue("organization", user.getOrganization() == null ? null : user.getOrganization().getLabel());
		return line;
	}
}

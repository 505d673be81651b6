/* Stand-in for the host platform, which is not available here: the selector of an actors field (a user field of a process): the enabled users of the directory but sysadmin and anonymous, by name. */
package com.galtefen.studio.providers.fields;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import standin.Store;

public class ActorsFieldSelectorProvider extends BaseViewProvider implements ICollectionViewProvider<User> {

	public ActorsFieldSelectorProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
		this.isSelectable = true;
	}

	/** The navigation's parameters (those of the selector). */
	public INavigateContext getContext() {
		return context;
	}

	public RootNavigator getRootNavigator() {
		return getNavigator().getRootNavigator();
	}

	@Override
	public Collection<User> getObjects() {
		List<User> users = new ArrayList<>(Store.get().all(User.class, user -> user.isEnabled() && !"sysadmin".equals(user.getLogin()) && !"anonymous".equals(user.getLogin())));
		users.sort(Comparator.comparing(User::getFullName));
		return users;
	}

	/** A row: the user's login, full name and organization. */
	@Override
	public ViewModelItem fetchLine(User user) {
		ViewModelItem item = new ViewModelItem(user);
		item.setValue("login", user.getLogin());
		item.setValue("fullName", user.getFullName());
		item.setValue("organization", user.getOrganization() == null ? null : user.getOrganization().getLabel());
		return item;
	}
}

/* Stand-in for the host platform, which is not available here: the organization browser: the organizations under the one browsed (the roots at first); a row opens its organization. */
package com.galtefen.directory.ui.providers;

import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;

public class OrganizationBrowsableSelectorProvider extends OrganizationSelectorProvider {

	/** The organization browsed, null at the top. */
	private Organization parent;

	public OrganizationBrowsableSelectorProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
	}

	@Override
	public QueryResult<Organization> getQueryResult() {
		return VDocServices.getDirectoryService().getOrganizations(getRootNavigator().getContext(), parent);
	}

	@Override
	protected void onBrowse(Object key) {
		parent = (Organization) key;
		super.onBrowse(key);
	}

	@Override
	protected Object getParentKey(Object key) {
		return ((Organization) key).getParent();
	}
}

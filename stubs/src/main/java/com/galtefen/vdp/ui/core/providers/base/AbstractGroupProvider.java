/* Stand-in for the host platform, which is not available here: base of the group providers: the navigation's parameters and the group screen it fills. */
package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractGroup;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

import standin.Store;

public abstract class AbstractGroupProvider {

	protected final INavigateContext context;
	protected final CtlAbstractGroup abstractGroup;

	public AbstractGroupProvider(INavigateContext context, CtlAbstractGroup group) {
		this.context = context;
		this.abstractGroup = group;
	}

	/** The group's screens are built. */
	public void readyState() {
	}

	public Navigator getNavigator() {
		return Navigator.getNavigator();
	}

	public String getStaticString(String key, Object... arguments) {
		return Store.get().string(key, Store.get().getLanguage(), arguments);
	}
}

/* Stand-in for the host platform, which is not available here: a part of the page that shows the screen of a navigation; the screen's render listeners run when it renders. */
package com.galtefen.vdp.ui.framework.foundation.parts;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.components.listeners.RenderListener;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

import java.util.ArrayList;
import java.util.List;

public class NavigationPart extends Part {

	/** The screen of the part: it keeps its render listeners. */
	public static class PartNavigator extends Navigator {

		private final List<RenderListener> renderListeners = new ArrayList<>();

		public void addRenderListener(RenderListener listener) {
			if (listener != null) {
				renderListeners.add(listener);
			}
		}

		/** Renders the screen: each render listener in turn, until one stops it. */
		public boolean render() {
			for (RenderListener listener : renderListeners) {
				if (!listener.onRender(this)) {
					return false;
				}
			}
			return true;
		}
	}

	private final INavigateContext context;
	private final PartNavigator navigator = new PartNavigator();

	public NavigationPart(String name, INavigateContext context) {
		super(name);
		this.context = context;
	}

	public INavigateContext getContext() {
		return context;
	}

	public PartNavigator getNavigator() {
		return navigator;
	}

	@Override
	public String describe() {
		return "part " + getName() + " showing " + (context instanceof NavigateContext ? context : context.getParameterMap());
	}
}

/* Stand-in for the host platform, which is not available here: a block that shows its widgets one under the other. */
package com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts;

import com.galtefen.vdoc.sdk.interfaces.ui.IBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.runtime.Container;

import java.util.ArrayList;
import java.util.List;

public class ListBlock extends Container implements IBlock {

	public void addChild(Component child) {
		add(child);
	}

	@Override
	public List<IWidget> getChildrenRecursively(Class<?> kind) {
		List<IWidget> found = new ArrayList<>();
		for (Component child : getComponents()) {
			if (kind.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof IBlock) {
				found.addAll(((IBlock) child).getChildrenRecursively(kind));
			}
		}
		return found;
	}

	@Override
	public String describe() {
		List<String> shown = new ArrayList<>();
		getComponents().forEach(child -> shown.add(child.describe()));
		return "[" + String.join(", ", shown) + "]";
	}
}

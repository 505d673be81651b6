/* Stand-in for the host platform, which is not available here: the controller of a provider's screen (a form, a sheet or a wizard) seen as a resource's screen: its bar of buttons and its alerts. */
package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;

public class ScreenController implements IResourceController {

	private final String name;
	private final NamedContainer buttons = new NamedContainer("buttons");

	/** A screen of that name, with the host's buttons of a form: save, save and close, close. */
	public ScreenController(String name) {
		this.name = name;
		buttons.add(new CtlButton("save", new CtlLocalizedText("LG_SAVE")));
		buttons.add(new CtlButton("saveandclose", new CtlLocalizedText("LG_SAVE_AND_CLOSE")));
		buttons.add(new CtlButton("close", new CtlLocalizedText("LG_CLOSE")));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public NamedContainer getButtonContainer(int index) {
		return buttons;
	}

	@Override
	public CtlButton getButton(String buttonName, int index) {
		return (CtlButton) buttons.get(buttonName);
	}

	@Override
	public Widget getDefaultWidget(String fieldName) {
		return null;
	}

	@Override
	public void showBodyBlock(String blockName, boolean show) {
	}

	@Override
	public void alert(String message) {
		Navigator.getNavigator().getRootNavigator().showAlertBox(message);
	}

	@Override
	public void delete() {
		throw new UnsupportedOperationException("A provider's screen deletes nothing");
	}

	@Override
	public CtlButton getTopButton(String buttonName) {
		return getButton(buttonName, 1);
	}

	@Override
	public CtlButton getBottomButton(String buttonName) {
		return getButton(buttonName, 1);
	}
}

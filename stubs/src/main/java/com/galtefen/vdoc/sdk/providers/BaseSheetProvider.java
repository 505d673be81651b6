/* Stand-in for the host platform, which is not available here: base of the kit's sheet providers on the SDK: a sheet provider with the sheet's bar of buttons and the modules. */
package com.galtefen.vdoc.sdk.providers;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.ISiteModule;
import com.galtefen.vdp.ui.core.providers.base.AbstractSheetProvider;
import com.galtefen.vdp.ui.core.providers.base.ScreenController;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;

public class BaseSheetProvider extends AbstractSheetProvider {

	/** The sheet's screen: its bar of buttons, and which of its fields the user may change. */
	public class SheetController extends ScreenController {

		SheetController(String name) {
			super(name);
		}

		/** The field is on the sheet and its control is editable. */
		public boolean isEditable(String fieldName) {
			AbstractField field = getDocument().getAbstractFieldByName(fieldName);
			return field != null && field.getDefaultComponent() != null && field.getDefaultComponent().isEditable();
		}
	}

	private final SheetController resourceController;

	public BaseSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
		this.resourceController = new SheetController(abstractSheet.getName());
	}

	/** The sheet's screen: its bar of buttons (save, save and close, close). */
	public SheetController getResourceController() {
		return resourceController;
	}

	public ISiteModule getSiteModule() {
		return Modules.getSiteModule();
	}
}

/* Stand-in for the host platform, which is not available here: a screen that shows a document. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

public class CtlAbstractDocument extends CtlAbstractNavigation {

	private final CoreDocument document;

	public CtlAbstractDocument(CoreDocument document) {
		this.document = document;
	}

	public CoreDocument getDocument() {
		return document;
	}

	/** The screen of the document's resource, or null. */
	private com.galtefen.vdoc.sdk.impl.ProcessResourceController screen() {
		return com.galtefen.vdoc.sdk.impl.ProcessResourceController.of(document.getResource());
	}

	/** The buttons at the top of the document's screen. */
	public com.galtefen.vdp.ui.framework.runtime.NamedContainer getTopButtonsContainer() {
		return screen().getButtonContainer(0);
	}

	/** The host's own print button of the screen, put with the top buttons when first asked. */
	public com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction getPrintBtn() {
		com.galtefen.vdp.ui.framework.runtime.NamedContainer top = getTopButtonsContainer();
		if (!(top.get("print") instanceof com.galtefen.vdp.ui.framework.widgets.CtlButton)) {
			com.galtefen.vdp.ui.framework.widgets.CtlButton print = new com.galtefen.vdp.ui.framework.widgets.CtlButton("print", new com.galtefen.vdp.ui.framework.widgets.CtlText("print"));
			print.addActionListener(event -> getRootNavigator().addRenderScriptAfterLoad("window.print()"));
			top.add(print);
		}
		return (com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction) top.get("print");
	}

	/** Whether the screen is in that mode: 0 read, 1 edit, 2 creation; a document shown with its resource is edited. */
	public boolean checkMode(int mode) {
		return mode == 1;
	}

	/** Saves the document as its save button does; false when the save was refused. */
	public boolean form_onSave(boolean close) {
		boolean saved = screen().save();
		if (saved && close) {
			screen().close();
		}
		return saved;
	}
}

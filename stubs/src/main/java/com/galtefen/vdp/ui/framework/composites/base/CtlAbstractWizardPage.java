/* Stand-in for the host platform, which is not available here: base of the pages of a wizard: the wizard they belong to and their information line. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;

public abstract class CtlAbstractWizardPage extends Component implements ISection {

	private CtlAbstractWizard wizard;

	protected CtlAbstractWizardPage(String name) {
		super(name);
	}

	/** The wizard the page belongs to. */
	public CtlAbstractWizard getWizard() {
		return wizard;
	}

	public void setWizard(CtlAbstractWizard wizard) {
		this.wizard = wizard;
	}

	public abstract void setInformation(Widget information);
}

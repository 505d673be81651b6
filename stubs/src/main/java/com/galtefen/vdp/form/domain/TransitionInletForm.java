/* Stand-in for the host platform, which is not available here: an inlet of the workflow graph that the user takes through a form. */
package com.galtefen.vdp.form.domain;

import com.galtefen.vdp.graph.domain.TransitionInlet;

public abstract class TransitionInletForm extends TransitionInlet {

	protected TransitionInletForm(String kind, String name) {
		super(kind, name);
	}

	/** The name of the form shown on a mobile: the stand-in keeps one form per action, named after it. */
	public String getMobileEditFormName() {
		return getName();
	}
}

/* Stand-in for the host platform, which is not available here: the studio's field that edits a formula, offering the entries of a mapping provider as the formula's values. */
package com.galtefen.studio.expressions.fields;

import com.galtefen.vdoc.sdk.interfaces.IMappingProvider;
import com.galtefen.vdp.ui.framework.foundation.Widget;

public class FormulaEditorField extends Widget {

	private final IMappingProvider<?> mappingValuesProvider;

	public FormulaEditorField(IMappingProvider<?> mappingValuesProvider) {
		this.mappingValuesProvider = mappingValuesProvider;
	}

	/** The provider of the values the formula may use. */
	public IMappingProvider<?> getMappingValuesProvider() {
		return mappingValuesProvider;
	}
}

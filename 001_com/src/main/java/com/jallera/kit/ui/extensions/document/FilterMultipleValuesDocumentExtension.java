/*
 * Reloads the form when a property that a multiple-values view filters on changes. On load it
 * fetches the set of relevant property names for this instance from
 * FilterMultipleValuesViewExtension. Each change to one of those properties saves the instance and
 * triggers a client reload.
 */
package com.jallera.kit.ui.extensions.document;

import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.ui.extensions.view.FilterMultipleValuesViewExtension;
import com.jallera.kit.utils.JavaScriptUtils;

import java.util.Set;

public class FilterMultipleValuesDocumentExtension extends BaseDocumentExtension {


	private static final Logger LOG = Logger.getLogger(FilterMultipleValuesDocumentExtension.class);

	protected Set<String> propertiesNames;
	
	@Override
	public boolean onAfterLoad() {
		 // Loaded once per form load; null when no filtered view ran for this instance.
		 propertiesNames = FilterMultipleValuesViewExtension.getProperties(this.getWorkflowInstance());
		return super.onAfterLoad();
	}
	
	@Override
	public void onPropertyChanged(IProperty property) {
		// The instance is saved before the reload so that the change survives it and the filtered
		// values can be recomputed from stored data.
		if(propertiesNames != null && propertiesNames.contains(property.getName())){
			this.getWorkflowInstance().save(this.getWorkflowModule().getLoggedOnUserContext());
			JavaScriptUtils.callReload();
		}
		super.onPropertyChanged(property);
	}
	
}

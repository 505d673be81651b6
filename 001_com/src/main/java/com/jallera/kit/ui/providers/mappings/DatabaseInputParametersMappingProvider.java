package com.jallera.kit.ui.providers.mappings;

import com.galtefen.vdoc.connector.ui.providers.mapping.QueryMappingProvider;
import com.galtefen.vdp.ui.framework.composites.xml.XMLForm;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

/**
 * Mapping provider for the input parameters of a Query
 *
 */
public class DatabaseInputParametersMappingProvider extends QueryMappingProvider
{
	/**
	 * @param object the root node of the mapping structure
	 */
	public DatabaseInputParametersMappingProvider(final Object object)
	{
		// With no object given, the root node falls back to the string context parameter named
		// after this class plus "-target", but only when the current screen's root widget is an
		// XMLForm; otherwise null is passed on.
		super(object!= null ? object :
			Navigator.getNavigator().getCurrentScreen().getRootWidget() instanceof XMLForm ? 
			((XMLForm)Navigator.getNavigator().getCurrentScreen().getRootWidget()).getContext().getParameterString(DatabaseInputParametersMappingProvider.class.getSimpleName() + "-target") : object);
	}
}

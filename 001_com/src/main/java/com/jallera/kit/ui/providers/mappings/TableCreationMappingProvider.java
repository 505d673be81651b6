/*
 * Supplies the root object for the connector's table-creation mapping provider, taking it from the
 * current screen's XML form context when none is given.
 */
package com.jallera.kit.ui.providers.mappings;

import com.galtefen.vdp.ui.framework.composites.xml.XMLForm;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

public class TableCreationMappingProvider extends com.galtefen.vdoc.connector.ui.providers.mapping.TableCreationMappingProvider
{

	/**
	 * Creates the mapping provider.
	 *
	 * @param object the root node of the mapping structure.
	 */
	public TableCreationMappingProvider(final Object object)
	{
		// Resolution order is the explicit argument, then the "-source" parameter, then the
		// "-target" parameter, then null; a non-XMLForm root widget skips straight to null.
		super(object != null ? object :
			Navigator.getNavigator().getCurrentScreen().getRootWidget() instanceof XMLForm ?
			((XMLForm)Navigator.getNavigator().getCurrentScreen().getRootWidget()).getContext().getParameterObject(TableCreationMappingProvider.class.getSimpleName() + "-source") != null ? 
				((XMLForm)Navigator.getNavigator().getCurrentScreen().getRootWidget()).getContext().getParameterObject(TableCreationMappingProvider.class.getSimpleName() + "-source") :
					((XMLForm)Navigator.getNavigator().getCurrentScreen().getRootWidget()).getContext().getParameterObject(TableCreationMappingProvider.class.getSimpleName() + "-target") != null ? 
							((XMLForm)Navigator.getNavigator().getCurrentScreen().getRootWidget()).getContext().getParameterObject(TableCreationMappingProvider.class.getSimpleName() + "-target") : object : object);
	}

	
}

package com.jallera.kit.ui.providers.mappings;

import com.galtefen.vdoc.sdk.components.BaseCustomMappingProvider;
import com.galtefen.vdoc.sdk.components.MappingStructure;
import com.galtefen.vdoc.sdk.interfaces.IMappingStructure;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.composites.xml.XMLForm;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.jallera.kit.utils.QueryManagementUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class will be in charge of notifying the VDOC runtime which properties to expose based on service to be used or
 * derived from the object structure to be used to bind step configuration attributes. The list of exposed properties
 * will be sent to the system to query for the value of properties, setter method is provided to facilitate testing, but
 * it does nothing.
 * </p>
 *
 */
public class DatabaseOutputParametersMappingProvider<T> extends BaseCustomMappingProvider<String>
{

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the mapping provider.
	 * 
	 * @param object
	 *            the root node of the mapping structure
	 */
	public DatabaseOutputParametersMappingProvider(final Object object)
	{
		// With no object given, the root node falls back to the string context parameter named
		// after this class plus "-target", read only when the current screen's root widget is an
		// XMLForm; otherwise null is passed on.
		super(object != null ? object
				: Navigator.getNavigator().getCurrentScreen().getRootWidget() instanceof XMLForm
						? ((XMLForm) Navigator.getNavigator().getCurrentScreen().getRootWidget()).getContext()
								.getParameterString(
										DatabaseOutputParametersMappingProvider.class.getSimpleName() + "-target")
						: object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValue(final String object, final String path)
	{
		// Values are never read through this provider, so this always returns null.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setValue(final String object, final String path, final Object value)
	{

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IMappingStructure> getValues()
	{
		final List<IMappingStructure> options = new ArrayList<>();
		// Only a non-empty string definition is parsed for columns. Null, a non-string or an empty
		// string gives an empty list.
		if (getDefinitionObject() != null && getDefinitionObject() instanceof String
				&& StringUtils.isNotEmpty((String) getDefinitionObject()))
		{
			// Each column name is both key and label, and every column is exposed with type
			// "String".
			for (final String column : QueryManagementUtils.getColumnName((String) getDefinitionObject()))
			{
				options.add(
						new MappingStructure(column, column, null, "String", true, true, 3, null, null));
			}
		}
		return options;
	}
}

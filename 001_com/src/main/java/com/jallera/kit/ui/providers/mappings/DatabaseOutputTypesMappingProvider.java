package com.jallera.kit.ui.providers.mappings;

import com.galtefen.vdoc.sdk.components.BaseCustomMappingProvider;
import com.galtefen.vdoc.sdk.components.MappingStructure;
import com.galtefen.vdoc.sdk.interfaces.IMappingStructure;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.ui.framework.widgets.list.OptionGroup;
import com.jallera.kit.utils.QueryManagementUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class will be in charge of notifying the runtime which properties to expose based on service to be
 * used or derived from the object structure to be used to bind step configuration attributes. The list of exposed
 * properties will be sent to the system to query for the value of properties, setter method is provided to facilitate
 * testing, but it does nothing.
 * </p>
 * 
 *
 */
public class DatabaseOutputTypesMappingProvider<T> extends BaseCustomMappingProvider<String>
{

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the mapping provider. The definition object parameter is used to find and create the mapping
	 * structure.
	 * 
	 * @param object
	 *            the root node of the mapping structure
	 */
	public DatabaseOutputTypesMappingProvider(final Object object)
	{
		// Unlike the other providers here, there is no fallback to the screen context; the object
		// is passed on as given, even when null.
		super(object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValue(final String object, final String path)
	{
		// The value of a path is the path itself, so a selected option's key is what gets stored.
		return path;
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
		// Options come from the field types supported for the current screen's root widget. Groups
		// are flattened one level, so grouped and ungrouped types end up in one list.
		for (final Option option : QueryManagementUtils
				.getSupportedFieldType(Navigator.getNavigator().getCurrentScreen().getRootWidget(), null))
		{
			if (option instanceof OptionGroup)
			{
				for (final Object optionGroup : ((OptionGroup) option).getOptions())
				{
					// Option keys must be Strings, or this cast fails.
					options.add(new MappingStructure((String) ((Option) optionGroup).getKey(),
							((Option) optionGroup).getText(), ((Option) optionGroup).getDescription(), "String", false,
							true, 3, null, null));
				}
			}
			else
			{
				options.add(new MappingStructure((String) option.getKey(),
						option.getText(), option.getDescription(), "String", false, true, 3,
						null, null));
			}
		}
		return options;
	}

}

/*
 * Exposes each expression of a Mappingexpression as one mapping entry, named by its left operand
 * and typed from its right operand. The definition object is the constructor argument or, when
 * that is null, the current screen's XML form context parameter "<simple class name>-source". Only
 * getValues reads it: getValue always returns null and setValue does nothing.
 */
package com.jallera.kit.ui.providers.mappings;

import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.sdk.components.BaseCustomMappingProvider;
import com.galtefen.vdoc.sdk.components.MappingStructure;
import com.galtefen.vdoc.sdk.interfaces.IMappingStructure;
import com.galtefen.vdp.ui.framework.composites.xml.XMLForm;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.jallera.kit.utils.QueryManagementUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapping provider for the output parameter types of a Query
 * 
 *
 */
public class DatabaseOutputParameterTypesMappingProvider<T> extends BaseCustomMappingProvider<Mappingexpression>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the mapping provider. The definition object parameter is used to find and create the mapping
	 * structure.
	 * 
	 * @param object
	 *            the root node of the mapping structure
	 */
	public DatabaseOutputParameterTypesMappingProvider(final Object object)
	{
		// With a null argument and a root widget that is not an XMLForm, null is passed on, so
		// getValues returns an empty list.
		super(object != null ? object
				: Navigator.getNavigator().getCurrentScreen().getRootWidget() instanceof XMLForm
						? ((XMLForm) Navigator.getNavigator().getCurrentScreen().getRootWidget()).getContext()
								.getParameterObject(
										DatabaseOutputParameterTypesMappingProvider.class.getSimpleName() + "-source")
						: object);
	}

	@Override
	public Object getValue(final Mappingexpression object, final String path)
	{
		return null;
	}

	@Override
	public void setValue(final Mappingexpression object, final String path, final Object value)
	{

	}

	@Override
	public List<IMappingStructure> getValues()
	{
		final List<IMappingStructure> options = new ArrayList<>();
		// A null definition object yields an empty list instead of an exception.
		if (getDefinitionObject() != null)
		{
			// The cast assumes the definition object is a Mappingexpression; any other non-null
			// type throws ClassCastException here.
			for (final Expression expression : ((Mappingexpression) getDefinitionObject())
					.getExpressions().getExpression())
			{
				// The left operand value serves as both key and label, and QueryManagementUtils
				// turns the right operand value into the entry's type name.
				options.add(new MappingStructure(expression.getLeftOperandValue(),
						expression.getLeftOperandValue(), null,
						QueryManagementUtils.getSupportedOperandType(expression.getRightOperandValue()),
						true, true, 3, null, null));
			}
		}
		return options;
	}

}

package com.jallera.kit.ui.providers.mappings.formula;

import com.galtefen.vdoc.sdk.impl.GenericResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.Map;
import java.util.Set;

/**
 * A context implementation that allows formulas to run for resources.
 * 
 *
 */
public class ResourceFormulaContext extends com.galtefen.vdp.workflow.classes.ResourceFormulaContext
{

	private static final long	serialVersionUID	= 1L;

	/** The resource. */
	public IResource genericResource;

	public static final String DATABASE_VALUE = "dbColumnValue";

	/**
	 * Instantiates a new resource formula context.
	 *
	 * @param user the user to which the resource belongs
	 * @param resource the resource for which we are running the formula
	 */
	public ResourceFormulaContext(final IUser user, final IResource resource, final IResource genericResource)
	{
		super(user, resource);
		this.genericResource = genericResource;
		// Each key of a GenericResource is registered so formulas can refer to it. Keys must be
		// Strings, and any other IResource registers nothing.
		if (genericResource instanceof GenericResource)
		{
			Set<Map.Entry> entries = ((GenericResource) genericResource).toMap().entrySet();
			for (Map.Entry entry : entries)
			{
				addKey((String) entry.getKey());
			}
		}
	}

	public Object getObject(String name)
	{
		// A value held by the generic resource takes precedence over the base context's value of
		// the same name.
		if (genericResource != null && genericResource.exists(name))
		{
			return genericResource.getValue(name);
		}
		else
		{
			return super.getObject(name);
		}
	}
}

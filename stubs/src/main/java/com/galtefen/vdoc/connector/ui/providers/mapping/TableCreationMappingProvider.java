/* Stand-in for the host platform, which is not available here: the mapping provider of the fields of a resource definition (the source side of a mapping, named by its class; see MappingObject). */
package com.galtefen.vdoc.connector.ui.providers.mapping;

import com.galtefen.vdoc.sdk.components.BaseCustomMappingProvider;
import com.galtefen.vdoc.sdk.components.MappingStructure;
import com.galtefen.vdoc.sdk.interfaces.IMappingStructure;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdp.resource.domain.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TableCreationMappingProvider extends BaseCustomMappingProvider<IResource> {

	private static final long serialVersionUID = 1L;

	/** @param object the resource definition whose fields are offered (a table creation), or null */
	public TableCreationMappingProvider(Object object) {
		super(object);
	}

	/** One entry per field of the definition, typed by the field's type (string, long, date, user, ...). */
	@Override
	public List<IMappingStructure> getValues() {
		List<IMappingStructure> values = new ArrayList<>();
		if (getDefinitionObject() instanceof IResourceDefinition) {
			for (IProperty property : ((IResourceDefinition) getDefinitionObject()).getProperties()) {
				values.add(new MappingStructure(property.getName(), property.getLabel(), null, typeName(property), true, true, 3, null, null));
			}
		}
		return values;
	}

	private static String typeName(IProperty property) {
		int[] codes = { property.getType(), property.getElementType(), property.getAdditionalType() };
		for (Map.Entry<String, int[]> type : Property.TYPES.entrySet()) {
			if (Arrays.equals(type.getValue(), codes)) {
				return type.getKey();
			}
		}
		return String.valueOf(property.getType());
	}

	/** The value of the field on the resource. */
	@Override
	public Object getValue(IResource object, String path) {
		return object.getValue(path);
	}

	@Override
	public void setValue(IResource object, String path, Object value) {
		object.setValue(path, value);
	}
}

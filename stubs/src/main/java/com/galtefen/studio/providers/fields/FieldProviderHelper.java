/* Stand-in for the host platform, which is not available here: the studio's types of fields (a name, the Java class of its values), in the order the studio offers them, and the option of each. */
package com.galtefen.studio.providers.fields;

import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldProviderHelper {

	/** A type of field: its name and the class of its values. */
	public static class TypeDefinition {

		private final String name;
		private final Class<?> typeDefinition;

		TypeDefinition(String name, Class<?> typeDefinition) {
			this.name = name;
			this.typeDefinition = typeDefinition;
		}

		public Class<?> getTypeDefinition() {
			return typeDefinition;
		}
	}

	private static final Map<String, TypeDefinition> TYPES = new LinkedHashMap<>();

	static {
		for (Class<?> type : Arrays.asList(String.class, java.util.Collection.class, Long.class, Float.class, java.math.BigDecimal.class, Boolean.class,
				java.sql.Timestamp.class, Byte.class)) {
			TYPES.put(type.getSimpleName(), new TypeDefinition(type.getSimpleName(), type));
		}
	}

	public static Map<String, TypeDefinition> getAllTypeDefinitions() {
		return TYPES;
	}

	public static List<String> getTypeDefinitionOrdered() {
		return List.copyOf(TYPES.keySet());
	}

	/** The option of the type: its class name as key, its label (static string LG_TYPE_NAME) in the component's language. */
	public static Option<String> getOptionFromTypeDefinition(TypeDefinition typeDefinition, Component component) {
		Option<String> option = new Option<>(typeDefinition.typeDefinition.getName(), component.getStaticString("LG_TYPE_" + typeDefinition.name.toUpperCase()));
		option.setDescription(typeDefinition.name);
		return option;
	}
}

/* Stand-in for the host platform, which is not available here: the mapping provider of the input parameters of a SQL text (its "@name" parameters, as the kit binds them; the target side of a mapping, named by its class). */
package com.galtefen.vdoc.connector.ui.providers.mapping;

import com.galtefen.vdoc.sdk.components.BaseCustomMappingProvider;
import com.galtefen.vdoc.sdk.components.MappingStructure;
import com.galtefen.vdoc.sdk.interfaces.IMappingStructure;

import java.util.ArrayList;
import java.util.List;

public class QueryMappingProvider extends BaseCustomMappingProvider<String> {

	private static final long serialVersionUID = 1L;

	/** @param object the SQL text */
	public QueryMappingProvider(Object object) {
		super(object);
	}

	/** The names (without the @) of the "@name" parameters of the SQL text, once each in their order; texts in quotes are skipped. */
	public static List<String> getQueryParameters(String sql) {
		List<String> names = new ArrayList<>();
		if (sql == null) {
			return names;
		}
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			}
			else if (!quoted && c == '@' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
				int end = i + 1;
				while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
					end++;
				}
				String name = sql.substring(i + 1, end);
				if (!names.contains(name)) {
					names.add(name);
				}
				i = end - 1;
			}
		}
		return names;
	}

	/** One entry per parameter of the SQL text (the definition object), a text. */
	@Override
	public List<IMappingStructure> getValues() {
		List<IMappingStructure> values = new ArrayList<>();
		for (String name : getQueryParameters(getDefinitionObject() instanceof String ? (String) getDefinitionObject() : null)) {
			values.add(new MappingStructure(name, name, null, "String", true, true, 3, null, null));
		}
		return values;
	}

	/** A parameter holds no value of its own. */
	@Override
	public Object getValue(String object, String path) {
		return null;
	}

	@Override
	public void setValue(String object, String path, Object value) {
	}
}

/* Stand-in for the host platform, which is not available here: a list of options of a catalog, of a type (800: a range). */
package com.galtefen.vdp.lists.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class List extends BaseDomain implements IOptionList {

	private final ICatalog catalog;
	private final int type;
	private final Map<String, String> options = new LinkedHashMap<>();

	public List(String name, ICatalog catalog, int type) {
		super("list", name);
		this.catalog = catalog;
		this.type = type;
	}

	public ICatalog getCatalog() {
		return catalog;
	}

	public int getType() {
		return type;
	}

	public void addOption(String key, String label) {
		options.put(key, label);
	}

	@Override
	public Collection<IOption> getOptions() {
		Collection<IOption> result = new ArrayList<>();
		options.forEach((key, label) -> result.add(new IOption() {

			@Override
			public Object getKey() {
				return key;
			}

			@Override
			public String getLabel() {
				return label;
			}
		}));
		return result;
	}
}

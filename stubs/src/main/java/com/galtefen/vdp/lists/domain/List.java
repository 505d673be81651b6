/* Stand-in for the host platform, which is not available here: a list of options of a catalog, of a type (800: a range). */
package com.galtefen.vdp.lists.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class List extends BaseDomain implements IOptionList, com.galtefen.vdoc.sdk.interfaces.IList {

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
	public Object getNativeObject() {
		return this;
	}

	/** The label of the option of that key (in the language given: the lists here have one label), or null; with defaultToKey, the key when no option has it. */
	public String getValueLabel(String key, String language, boolean defaultToKey) {
		String label = options.get(key);
		return label == null && defaultToKey ? key : label;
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

			@Override
			public String getText() {
				return label;
			}
		}));
		return result;
	}

	/** The options with their labels in that language (the data gives one label each). */
	public Collection<IOption> getOptions(String language) {
		return getOptions();
	}

	/** The query of an external list (type 802): its connection, SQL and bound fields. */
	private com.galtefen.vdp.lists.classes.SQLNode externalListConfig;

	public com.galtefen.vdp.lists.classes.SQLNode getExternalListConfig() {
		return externalListConfig;
	}

	public void setExternalListConfig(com.galtefen.vdp.lists.classes.SQLNode externalListConfig) {
		this.externalListConfig = externalListConfig;
	}

	/** The fields an external list's query is bound to, as properties (by name); none for another list. */
	public java.util.List<com.galtefen.vdp.resource.domain.Property> getExternalListBinds() {
		java.util.List<com.galtefen.vdp.resource.domain.Property> binds = new ArrayList<>();
		if (externalListConfig != null) {
			externalListConfig.getBinds().forEach(bind -> binds.add(new com.galtefen.vdp.resource.domain.Property(bind.getFieldId(), null, "string")));
		}
		return binds;
	}

	/** The fields a storage list's choices depend on: the stand-in's storage lists are filtered on none. */
	public java.util.List<String> getStorageListBinds() {
		return new ArrayList<>();
	}

	/** What a storage list (type 803) takes its options from; null for a list of another type. */
	private com.galtefen.vdp.lists.classes.StorageListNode storageList;

	public com.galtefen.vdp.lists.classes.StorageListNode getstorageList() {
		return storageList;
	}

	public void setStorageList(com.galtefen.vdp.lists.classes.StorageListNode storageList) {
		this.storageList = storageList;
	}
}

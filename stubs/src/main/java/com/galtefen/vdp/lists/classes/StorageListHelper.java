/* Stand-in for the host platform, which is not available here: the options of a storage list (type 803): one per row of its storage table, the key and label read from the fields it names. */
package com.galtefen.vdp.lists.classes;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.ArrayList;
import java.util.Collection;

import standin.Store;

public class StorageListHelper {

	/** The options of the storage list (none for no list), in the store's order of the rows. */
	public static Collection<Option> getStorageListValues(Object context, User user, StorageListNode storageList, String language, boolean all) {
		Collection<Option> options = new ArrayList<>();
		if (storageList != null) {
			for (ProcessStorageResource row : Store.get().all(ProcessStorageResource.class, row -> row.getDefinition() == storageList.getDefinition())) {
				Object key = row.getValue(storageList.getKeyField());
				Object label = row.getValue(storageList.getLabelField());
				options.add(new Option(key, label == null ? String.valueOf(key) : label.toString()));
			}
		}
		return options;
	}
}

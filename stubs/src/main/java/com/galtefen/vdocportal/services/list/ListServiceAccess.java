/* Stand-in for the host platform, which is not available here: the portal's lists, from the data file's portalLists section (name to options: key to label key). */
package com.galtefen.vdocportal.services.list;

import com.galtefen.commons.list.List;
import com.galtefen.commons.list.Option;

import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

import standin.Store;

public class ListServiceAccess {

	public static ListDefinition getListDefinition() {
		return new ListDefinition();
	}

	/** The portal's lists. */
	public static class ListDefinition {

		/** The list of that name, or null. */
		public List getList(String name) {
			Object lists = Store.get().getSections().get("portalLists");
			JsonValue options = lists instanceof JsonObject ? ((JsonObject) lists).get(name) : null;
			if (!(options instanceof JsonObject)) {
				return null;
			}
			List list = new List(name, null);
			((JsonObject) options).forEach((key, label) -> list.getValues().add(new Option(key, ((JsonString) label).getString())));
			return list;
		}
	}
}

/* Replacement for the maker's document-management client library, which is not available here: writes a value as the text of an item's metadata. */
package com.wellavan.document.mappers;

import com.galtefen.vdoc.sdk.interfaces.IElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class MetadataMapper {

	/** The text of a value: a date as yyyy-MM-dd (with the time unless the type is date), an element by its name, a collection joined by ;, null as null. */
	public String convertValueToString(Object value, String type) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("date".equalsIgnoreCase(type) ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss").format((Date) value);
		}
		if (value instanceof IElement) {
			return ((IElement) value).getName();
		}
		if (value instanceof Collection) {
			List<String> texts = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				texts.add(convertValueToString(item, type));
			}
			return String.join(";", texts);
		}
		return String.valueOf(value);
	}
}

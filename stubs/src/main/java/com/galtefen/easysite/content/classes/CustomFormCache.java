/* Stand-in for the host platform, which is not available here: the site's cache of the forms its pages show. */
package com.galtefen.easysite.content.classes;

import com.galtefen.vdp.form.domain.Form;

import java.util.Map;
import java.util.WeakHashMap;

public class CustomFormCache {

	private static final Map<Form, CustomFormObject> FORMS = new WeakHashMap<>();

	/** The form as the site keeps it, read the first time it is asked for. */
	public static synchronized CustomFormObject getCustomFormObject(Form form) {
		return FORMS.computeIfAbsent(form, CustomFormObject::new);
	}
}

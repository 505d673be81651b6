/* Stand-in for the host platform, which is not available here: the document behind a screen, that the screen's fields belong to. */
package com.galtefen.vdp.ui.framework.document;

public class AbstractDocument {

	private final java.util.Map<String, AbstractField> abstractFields = new java.util.LinkedHashMap<>();
	private boolean readOnlyMode;

	/** The field of that name, or null. */
	public AbstractField getAbstractFieldByName(String name) {
		return abstractFields.get(name);
	}

	/** Adds the field to the document (a field of the screen's definition). */
	public AbstractField addAbstractField(AbstractField field) {
		abstractFields.put(field.getName(), field);
		return field;
	}

	public java.util.Collection<AbstractField> getAbstractFields() {
		return abstractFields.values();
	}

	/** The field of that name, or null. */
	public AbstractField getFieldByName(String name) {
		return getAbstractFieldByName(name);
	}

	/** The fields of the document. */
	public java.util.Collection<AbstractField> getFields() {
		return new java.util.ArrayList<>(abstractFields.values());
	}

	/** A new field of that name in the document (replacing one of the same name). */
	public AbstractField createField(String name) {
		AbstractField field = new AbstractField(name);
		return addAbstractField(field);
	}

	/** A new control of the kind given (text, float, date, textselectlist...) for the field of that name, to be initialised; it is listed by its kind and value. */
	public com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent createWidget(String fieldName, String className) {
		com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent control = new com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FieldInputComponent() {

			@Override
			protected String kind() {
				return className;
			}
		};
		control.setName(fieldName);
		return control;
	}

	public boolean isReadOnlyMode() {
		return readOnlyMode;
	}

	public void setReadOnlyMode(boolean readOnlyMode) {
		this.readOnlyMode = readOnlyMode;
	}

	/** The input component of the field, or null. */
	public com.galtefen.vdp.ui.framework.foundation.Widget getDefaultWidget(String name) {
		AbstractField field = getAbstractFieldByName(name);
		return field == null ? null : field.getDefaultWidget();
	}

	/** The text of the key in the user's language. */
	public String getStaticString(String key, Object... arguments) {
		return com.galtefen.vdoc.sdk.Modules.getPortalModule().getStaticString(key, arguments);
	}

	/** True when the document has a field of that name. */
	public boolean hasField(String name) {
		return getAbstractFieldByName(name) != null;
	}
}

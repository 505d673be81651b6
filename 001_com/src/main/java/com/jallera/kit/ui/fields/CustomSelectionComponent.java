/*
 * A form field that first lets the user pick a kind of value from a combo box of option keys, then
 * edits that value in a sub-component built for the chosen kind. The kinds are custom option,
 * selector, field, custom value and custom list. XML attributes and addParameter calls fill the
 * shared parameters map. Keys such as "selector-screen" are handed, without their prefix, to the
 * sub-component of the matching kind. initAdditionalParameters builds the combo box and the first
 * sub-component, and each combo change rebuilds it through initFieldComponent. Each sub-component
 * change writes back through updateValue, while updateControl works the other way, inferring the
 * option from the stored value.
 */
package com.jallera.kit.ui.fields;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.template.Template;
import com.galtefen.vdp.ui.framework.template.TemplateFactory;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlComboBox;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.ICtlInputWidgetComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.ComboBoxInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.TextInputComponent;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.PathUtils;
import com.galtefen.vdp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CustomSelectionComponent extends BaseFieldComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Splits the "options" parameter: "selector;customValue" yields two combo entries, in that
	 * order.
	 */
	protected static final String SEPARATOR = ";";

	/** Label for the custom option. */
	protected String customOptionLabel = null; // static text

	/** The custom value (when the user selects the custom option). */
	protected String customOptionValue = "vdocCustomOption";

	/**
	 * Key to label map for the custom-list sub-component, set by setList; while null, the
	 * custom-list combo keeps its own list and getSelectedOption never maps a string to
	 * customList.
	 */
	protected Map<Object, Object> customListOptions = null;

	/** The possible initial values for the selector. */
	public static final String SELECTOR_SCREEN_DEFAULT_VALUE = "filecenterNode";
	public static final String SELECTOR_METHOD_DEFAULT_VALUE = "select";
	public static final String SELECTOR_SELECTABLE_DEFAULT_VALUE = "Folder";

	/**
	 * Defaults for the field sub-component, stored by the constructor under "field-" keys so
	 * setFieldComponentParameter passes them on as "screen" and "method".
	 */
	public static final String FIELD_SCREEN_DEFAULT_VALUE = "Property";
	public static final String FIELD_METHOD_DEFAULT_VALUE = "select";

	/**
	 * Option key to label key; the constructor fills defaults and initAdditionalParameters
	 * replaces any that have a non-empty label parameter.
	 */
	protected HashMap<String, String> knownKeys = new HashMap<String, String>();

	/**
	 * Stays null until initAdditionalParameters finds at least one option key, so every method
	 * that calls into it must run after that.
	 */
	protected CtlComboBox comboBox;

	// Store the value.
	protected IFieldComponent fieldComponent;
	protected Object value = null;

	/**
	 * Listeners go straight onto the combo box, so they fire on option changes alongside the
	 * internal listener that rebuilds the sub-component.
	 */
	public void addFieldTypeChangeListener(FieldTypeChangeListener listener) {
		comboBox.addChangeListener(listener);
	}

	public ChangeListener removeFieldTypeChangeListener(FieldTypeChangeListener listener) {
		return comboBox.removeChangeListener(listener);
	}

	public void removeFieldTypeChangeListeners() {
		comboBox.removeChangeListeners();
	}

	public boolean hasFieldTypeChangeListeners() {
		return comboBox.hasChangeListeners();
	}

	/**
	 * "selector" gives "LG_SELECTOR" unless "selector-label" overrode it; an unknown key such as
	 * "foo" is returned as "foo". initAdditionalParameters resolves the result with
	 * getStaticString.
	 */
	public String getKeyLabel(String key) {
		String keyLabel = knownKeys.get(key);
		if (keyLabel == null) {
			keyLabel = key;
		}
		return keyLabel;
	}

	/**
	 * Defaults are written into the same parameters map that loadParameters and addParameter later
	 * write, so a later entry with the same name replaces them.
	 */
	public CustomSelectionComponent() {
		knownKeys.put(FieldTypeKeys.CUSTOM_OPTION_KEY, "LG_CUSTOM_OPTION");
		knownKeys.put(FieldTypeKeys.SELECTOR_KEY, "LG_SELECTOR");
		knownKeys.put(FieldTypeKeys.FIELD_KEY, "LG_FIELD_VALUE");
		knownKeys.put(FieldTypeKeys.CUSTOM_VALUE_KEY, "LG_CUSTOM_VALUE");
		knownKeys.put(FieldTypeKeys.CUSTOM_LIST_KEY, "LG_CUSTOM_LIST");

		parameters.put("field-screen", CustomSelectionComponent.FIELD_SCREEN_DEFAULT_VALUE);
		parameters.put("field-method", CustomSelectionComponent.FIELD_METHOD_DEFAULT_VALUE);
		parameters.put("selector-screen", CustomSelectionComponent.SELECTOR_SCREEN_DEFAULT_VALUE);
		parameters.put("selector-method", CustomSelectionComponent.SELECTOR_METHOD_DEFAULT_VALUE);
		parameters.put("selector-selectable", CustomSelectionComponent.SELECTOR_SELECTABLE_DEFAULT_VALUE);
	}

	/**
	 * Label and custom-value overrides are applied before the options are built, because building
	 * the options reads the labels through getKeyLabel.
	 */
	protected void initAdditionalParameters() {
		if (StringUtils.isNotEmpty((String) parameters.get("customOption-label"))) {
			knownKeys.put(FieldTypeKeys.CUSTOM_OPTION_KEY, (String) parameters.get("customOption-label"));
		}
		if (StringUtils.isNotEmpty((String) parameters.get("customValue-label"))) {
			knownKeys.put(FieldTypeKeys.CUSTOM_VALUE_KEY, (String) parameters.get("customValue-label"));
		}
		if (StringUtils.isNotEmpty((String) parameters.get("customList-label"))) {
			knownKeys.put(FieldTypeKeys.CUSTOM_LIST_KEY, (String) parameters.get("customList-label"));
		}
		if (StringUtils.isNotEmpty((String) parameters.get("selector-label"))) {
			knownKeys.put(FieldTypeKeys.SELECTOR_KEY, (String) parameters.get("selector-label"));
		}
		if (StringUtils.isNotEmpty((String) parameters.get("field-label"))) {
			knownKeys.put(FieldTypeKeys.FIELD_KEY, (String) parameters.get("field-label"));
		}

		if (StringUtils.isNotEmpty((String) parameters.get("customOption-value"))) {
			customOptionValue = (String) parameters.get("customOption-value");
		}

		ArrayList<Option> arrOptions = new ArrayList<Option>();
		String optionKeys = (String) parameters.get("options");

		// With options "customOption;field", two Options are made: "customOption" labelled by the
		// static string of LG_CUSTOM_OPTION and "field" labelled by that of LG_FIELD_VALUE, unless
		// either label was overridden.
		if (StringUtils.isNotEmpty(optionKeys)) {
			String[] keys = StringUtils.split(optionKeys, SEPARATOR);
			for (int index = 0; index < keys.length; index++) {
				arrOptions.add(new Option(keys[index], getStaticString(getKeyLabel(keys[index]))));
			}
		}
		// No option keys means no combo box and no sub-component are created.
		if (arrOptions.size() > 0) {
			comboBox = new CtlComboBox(arrOptions);
			comboBox.setThrowEvents(true);
			// The first build uses the combo's initial selection and runs before the change
			// listener exists; later selections rebuild through the listener.
			initFieldComponent();
			comboBox.addChangeListener(new ChangeListener() {
				private static final long serialVersionUID = 1L;

				public void onChange(ChangeEvent changeEvent) {
					initFieldComponent();
				}
			});
		}
	}

	/**
	 * Rebuilds the sub-component for the selected key, so any state in the previous sub-component
	 * is replaced.
	 */
	private void initFieldComponent() {
		String option = (String) comboBox.getSelectedKey();

		if (option != null) {
			// Only customOption and unrecognised keys yield null here; every other known key maps
			// to a class.
			String className = getFieldComponentClassName(option);
			if (className != null) {
				Component component = createComponent(className);
				// A widget wrapper is unwrapped to its inner input component, which is what
				// receives the parameters and the value.
				if (component instanceof IFieldComponent) {
					fieldComponent = (IFieldComponent) component;
				} else if (component instanceof ICtlInputWidgetComponent) {
					fieldComponent = ((ICtlInputWidgetComponent) component).getInputComponent();
				}

				if (this.fieldComponent != null) {
					// Every parameter whose prefix matches the option is forwarded. With option
					// "selector", "selector-screen" arrives as "screen" and "field-screen" is
					// skipped.
					Iterator<Entry<String, Object>> entries = parameters.entrySet().iterator();

					while (entries.hasNext()) {
						Entry<String, Object> entry = entries.next();

						setFieldComponentParameter(entry.getKey(), entry.getValue(), option);
					}

					// Initialisation runs after the parameters are copied, so the selector sees
					// its screen, method and selectable values.
					if (fieldComponent instanceof SelectorInputComponent) {
						((SelectorInputComponent) fieldComponent).init(null, null);
					}
					if (fieldComponent instanceof ComboBoxInputComponent) {
						// The list given through setList replaces the custom-list combo's options
						// before the stored value is selected in it.
						if (customListOptions != null) {
							((ComboBoxInputComponent) fieldComponent).setList(createOptionList(customListOptions));
						}
					}

					// The stored value is pushed into the new sub-component before its change
					// listener is attached, so seeding does not reach updateValue through that
					// listener.
					setValueToFieldComponent();

					((BaseInputComponent) fieldComponent).setThrowEvents(true);
					((Component) fieldComponent).addChangeListener(new ChangeListener() {
						private static final long serialVersionUID = 1L;

						public void onChange(ChangeEvent changeEvent) {
							updateValue();
						}
					});
				}
			} else {
				// The custom option has no editor: the sub-component is dropped and the field
				// value becomes customOptionValue at once.
				if ("customOption".equals(option)) {
					fieldComponent = null;
					updateValue();
				}
			}
		} else {
			// With nothing selected, an existing sub-component is hidden rather than discarded.
			if (fieldComponent != null) {
				fieldComponent.setHidden(true);
			}
		}

	}

	private void setValueToFieldComponent() {
		if (fieldComponent instanceof SelectorInputComponent) {
			((SelectorInputComponent) fieldComponent).setValue(getAbstractField().getValue());
		}
		// A text input holds its value as its label, and only a String value is copied in.
		if (fieldComponent instanceof TextInputComponent && getAbstractField().getValue() instanceof String) {
			((TextInputComponent) fieldComponent).setLabel((String) getAbstractField().getValue());
		}
		if (fieldComponent instanceof ComboBoxInputComponent) {
			((ComboBoxInputComponent) fieldComponent).setSelectedKey(getAbstractField().getValue());
		}
	}

	/**
	 * Maps the selection back to a value. customOption gives customOptionValue ("vdocCustomOption"
	 * by default), and an absent or empty sub-component gives null.
	 */
	protected Object getFieldValue() {

		Object retour = null;

		if (comboBox.isEmpty()) {
			return retour;
		}

		if (comboBox.getSelectedKey().equals(FieldTypeKeys.CUSTOM_OPTION_KEY)) {
			return getCustomOptionValue();
		} else {

			if (fieldComponent == null) {
				return retour;
			}

			if (((BaseInputComponent) fieldComponent).isEmpty()) {
				return retour;
			}

			// Each key returns a value only with its expected component type. A customValue key
			// backed by a configured non-text component, for instance, gives null.
			if (comboBox.getSelectedKey().equals(FieldTypeKeys.CUSTOM_VALUE_KEY)
					&& fieldComponent instanceof TextInputComponent) {
				retour = ((TextInputComponent) fieldComponent).getLabel();
			} else if (fieldComponent instanceof SelectorInputComponent
					&& (comboBox.getSelectedKey().equals(FieldTypeKeys.SELECTOR_KEY) || comboBox.getSelectedKey()
							.equals(FieldTypeKeys.FIELD_KEY))) {
				retour = ((SelectorInputComponent) fieldComponent).getValue();
			} else if (comboBox.getSelectedKey().equals(FieldTypeKeys.CUSTOM_LIST_KEY)
					&& fieldComponent instanceof ComboBoxInputComponent) {
				retour = ((ComboBoxInputComponent) fieldComponent).getSelectedKey();
			}

			return retour;
		}
	}

	/**
	 * A "<type>-component" parameter replaces the default class for that type. The same key also
	 * reaches the sub-component as its "component" parameter through setFieldComponentParameter.
	 */
	protected String getFieldComponentClassName(String type) {
		if (FieldTypeKeys.FIELD_KEY.equals(type)) {
			if (StringUtils.isEmpty((String) parameters.get("field-component"))) {
				return SelectorInputComponent.class.getName();
			}
			return (String) parameters.get("field-component");
		} else if (FieldTypeKeys.SELECTOR_KEY.equals(type)) {
			if (StringUtils.isEmpty((String) parameters.get("selector-component"))) {
				return SelectorInputComponent.class.getName();
			}
			return (String) parameters.get("selector-component");
		} else if (FieldTypeKeys.CUSTOM_VALUE_KEY.equals(type)) {
			if (StringUtils.isEmpty((String) parameters.get("customValue-component"))) {
				return TextInputComponent.class.getName();
			}
			return (String) parameters.get("customValue-component");
		} else if (FieldTypeKeys.CUSTOM_LIST_KEY.equals(type)) {
			if (StringUtils.isEmpty((String) parameters.get("customList-component"))) {
				return ComboBoxInputComponent.class.getName();
			}
			return (String) parameters.get("customList-component");
		}

		return null;
	} // End of getFieldComponentClassName.

	/**
	 * Each attribute is copied verbatim by name, replacing any constructor default of the same
	 * name.
	 */
	protected void loadParameters(Element element) {
		NamedNodeMap map = element.getAttributes();

		for (int k = 0; k < map.getLength(); k++) {
			Node node = map.item(k);
			parameters.put(node.getNodeName(), node.getNodeValue()); // Add the
																		// parameters.
		}
	} // End of loadParameters.

	/**
	 * The option is inferred from the stored value; when none can be inferred, the current combo
	 * selection is kept. The sub-component is rebuilt in every case, and any exception is passed
	 * to the navigator.
	 */
	public void updateControl() {
		LOGGER.error("updateControl");

		try {
			if (comboBox == null) {
				return;
			}

			Object objValue = getAbstractField().getValue();
			String optionKey = getSelectedOption(objValue);

			if (optionKey != null) {
				comboBox.setSelectedKey(optionKey);
			}
			initFieldComponent();
		} catch (Exception exception) {
			getNavigator().processErrors(exception);
		}
	} // End of updateControl.

	public void updateValue() {
		getAbstractField().setValue(getFieldValue());
	} // End of updateValue.

	/**
	 * Empty exactly when getFieldValue gives null, so an existing sub-component left blank counts
	 * as empty.
	 */
	public boolean isEmpty() {
		return (getFieldValue() == null); // Return if we have a value.
	} // End of isEmpty.

	/**
	 * In read mode the combo box and sub-component are switched to non-editable, and that setting
	 * stays on them after rendering.
	 */
	public IWritable render() throws RenderException {
		if (isHidden()) {
			return null;
		}

		TemplateWriter tw;

		comboBox.setIncludeErrorInfo(false);
		if (isEditable()) {
			Template editTemplate = TemplateFactory.create(PathUtils.normalize(Constants.DEFAULT_STORAGE
					+ Constants.DEFAULT_CONTROLS + "CtlCustomSelection.edit.html"));

			tw = new TemplateWriter(editTemplate); // Create the template writer
													// for edition.

			tw.setEntry("comboBox", comboBox);
			tw.setEntry("field", fieldComponent);

			if (includeErrorInfo) {
				tw.setEntry("errorField", comboBox.renderErrorInfo());
			}
		} else {
			Template readTemplate = TemplateFactory.create(PathUtils.normalize(Constants.DEFAULT_STORAGE
					+ Constants.DEFAULT_CONTROLS + "CtlCustomSelection.read.html"));

			tw = new TemplateWriter(readTemplate); // Create the template writer
													// for reading.

			if (comboBox != null) {
				comboBox.setEditable(false); // Only read the value.
				tw.setEntry("type", comboBox);
			}

			if (fieldComponent != null) {
				fieldComponent.setEditable(false); // Only read the value.
				tw.setEntry("value", fieldComponent);
			}
		}

		return tw;
	} // End of render.

	/**
	 * The key is split at its first dash: "customList-foo-bar" with selected type "customList"
	 * forwards "foo-bar". Keys without a dash, such as "options", are never forwarded.
	 */
	protected void setFieldComponentParameter(String key, Object value, String selectedType) {
		int index = -1;
		if ((index = key.indexOf("-")) != -1) {
			String keyType = key.substring(0, index);
			if (StringUtils.equals(selectedType, keyType)) {
				String paramName = key.substring(index + 1);
				((BaseComponent) fieldComponent).addParameter(paramName, value);
				// A description is also resolved through getStaticString and set directly, which
				// requires its value to be a String.
				if (paramName.equals("description")) {
					((BaseInputComponent) fieldComponent).setDescription(getStaticString((String) value));
				}
			}
		}
	}

	/**
	 * @param errorMessage
	 *            the errorMessage to set
	 */
	public void setErrorInfo(String errorMessage) {
		comboBox.setErrorInfo(errorMessage);
	}

	/**
	 * Allows to set the description value.
	 * 
	 * @param description
	 *            a description.
	 */
	public void setDescription(String description) {
		comboBox.setDescription(description);
	}

	/**
	 * Allows to retrieve the description value.
	 * 
	 * @return The description value if defined, null otherwise.
	 */
	public String getDescription() {
		return comboBox.getDescription();
	}

	public boolean isDescription() {
		return comboBox.isDescription();
	}

	public String getJavascriptId() {
		return comboBox.getJavascriptId();
	}

	public Object getValidationObject() {
		return null;
	}

	/**
	 * An error is shown on the visible sub-component when there is one, otherwise on the combo
	 * box.
	 */
	@Override
	public void inform(String errorMessage) {
		if ((fieldComponent != null) && !fieldComponent.isHidden()) {
			((BaseInputComponent) fieldComponent).inform(errorMessage);
		} else {
			comboBox.inform(errorMessage);
		}
	}

	/**
	 * Map values are cast to String labels, and option order follows the map's iteration order.
	 */
	protected Collection<Option> createOptionList(Map<Object, Object> list) {
		Collection<Option> retour = new ArrayList<Option>();

		Iterator<Entry<Object, Object>> entries = list.entrySet().iterator();

		while (entries.hasNext()) {
			Entry<Object, Object> entry = entries.next();
			retour.add(new Option(entry.getKey(), (String) entry.getValue()));
		}

		return retour;
	}

	public void addParameter(String key, Object value) {
		parameters.put(key, value);
	}

	/**
	 * Builds the prefixed key that setFieldComponentParameter consumes: ("selector", "screen", x)
	 * stores "selector-screen".
	 */
	public void addParameter(String type, String key, Object value) {
		parameters.put(type + "-" + key, value);
	}

	public Collection<String> getAvailableOptions() {
		return CollectionUtils.fromString((String) parameters.get("options"));
	}

	/**
	 * An empty string gives null whether or not a sub-component exists. A non-empty string equal
	 * to customOptionValue gives customOption, a key of customListOptions gives customList, and
	 * any other string, such as "hello", gives customValue. Among other values, an IProperty gives
	 * field, an Option gives customList, any other non-null value gives selector, and null gives
	 * null.
	 */
	public String getSelectedOption(Object value) {
		if (value instanceof String) {
			String strValue = (String) value;
			if (StringUtils.isEmpty(strValue)) {
				if (fieldComponent == null) {
					return null;
				}
			} else {
				if ((StringUtils.isNotEmpty(getCustomOptionValue()) && strValue
						.equals(getCustomOptionValue()))) {
					return FieldTypeKeys.CUSTOM_OPTION_KEY;
				}
				if (customListOptions != null && !customListOptions.isEmpty()) {
					if (customListOptions.containsKey(value)) {
						return FieldTypeKeys.CUSTOM_LIST_KEY;
					}
				}
				return FieldTypeKeys.CUSTOM_VALUE_KEY;
			}
		} else {
			if (value instanceof IProperty) {
				return FieldTypeKeys.FIELD_KEY;
			} else if (value instanceof Option) {
				return FieldTypeKeys.CUSTOM_LIST_KEY;
			} else if (value != null) {
				return FieldTypeKeys.SELECTOR_KEY;
			}
		}

		return null;
	}

	public String getSelectedOption() {
		return (String) comboBox.getSelectedKey();
	}

	/**
	 * Each listener is tied to the component that created it. getSelectedOption prefers the
	 * combo's current key and falls back to inferring one from the stored value.
	 */
	public abstract class FieldTypeChangeListener implements ChangeListener {
		private static final long serialVersionUID = 8000214390816768215L;
		private CustomSelectionComponent component;

		public FieldTypeChangeListener() {
			super();
			component = CustomSelectionComponent.this;
		}

		protected CustomSelectionComponent getParentComponent() {
			return this.component;
		}

		public String getSelectedOption() {
			String componentSelectedOption = this.component.getSelectedOption();
			if (componentSelectedOption != null) {
				return componentSelectedOption;
			} else {
				Object value = this.component.getAbstractField().getValue();
				if (value != null) {
					return this.component.getSelectedOption(value);
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * These strings are at once the combo option keys, the parameter prefixes for each
	 * sub-component and the keys of knownKeys.
	 */
	public interface FieldTypeKeys {
		String CUSTOM_OPTION_KEY = "customOption";
		String SELECTOR_KEY = "selector";
		String FIELD_KEY = "field";
		String CUSTOM_VALUE_KEY = "customValue";
		String CUSTOM_LIST_KEY = "customList";
	}

	public void setSelectedOption(String optionKey) {
		comboBox.setSelectedKey(optionKey);
	}

	public String getCustomOptionValue() {
		return this.customOptionValue;
	}

	/**
	 * The map is kept as given and read by initFieldComponent and getSelectedOption, so it must be
	 * set before the custom-list sub-component is built to appear in it.
	 */
	public void setList(Map<Object, Object> list) {
		this.customListOptions = list;
	}

	@Override
	public boolean validate(boolean throwValidationError) {
		boolean validate = super.validate(throwValidationError);

		return validate;
	}
}

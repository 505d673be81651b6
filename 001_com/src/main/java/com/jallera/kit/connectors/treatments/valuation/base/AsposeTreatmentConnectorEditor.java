/*
 * Sets up the treatment definition form shared by the Aspose treatments. Each file field in
 * customSelectionFields is paired with a library field that is shown only while the file field
 * uses the customValue option. The field and selector pickers of each file field are scoped to the
 * protocol URI of the surrounding workflow or resource definition. The file language field is
 * filled with the languages of the available translation locales.
 */
package com.jallera.kit.connectors.treatments.valuation.base;

import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnectorEditor;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.ui.IAbstractField;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdocportal.translation.services.TranslationServiceAccess;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.jallera.kit.ui.fields.CustomSelectionComponent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base editor for the aspose treatments: input/output file selection and file language.
 *
 */
public class AsposeTreatmentConnectorEditor extends BaseTreatmentConnectorEditor {

	private static final Logger LOG = Logger.getLogger(AsposeTreatmentConnectorEditor.class);
	public static final String FLD_INPUT_FILE_TYPE = "inputFileType";
	public static final String FLD_INPUT_LIBRARY = "inputLibrary";
	public static final String FLD_OUTPUT_FILE_TYPE = "outputFileType";
	public static final String FLD_OUTPUT_FILE_NAME = "outputFileName";
	public static final String FLD_OUTPUT_LIBRARY = "outputLibrary";
	public static final String FLD_OUTPUT_EXPORT_PDF = "outputExportPDF";
	public static final String FIELD_FILE_LANGUAGE_CHOICES = "fileLanguage";
	public static final String CHOICE_FROM_LOGGED_ON_USER = "fromLoggedOnUser";

	public static final String ACCEPT_ALL_REVISIONS_FIELD = "acceptAllRevisions";
	public static final String CLEAR_COMMENTS_FIELD = "clearComments";

	/**
	 * Maps each file field to the field that holds its library. The connector reads the same map
	 * to find which library a typed path refers to.
	 */
	public static Map<String /** Field name */, String /** Library name */> customSelectionFields = new HashMap<>();

	static {
		customSelectionFields.put(FLD_INPUT_FILE_TYPE, FLD_INPUT_LIBRARY);
		customSelectionFields.put(FLD_OUTPUT_FILE_TYPE, FLD_OUTPUT_LIBRARY);
	}

	public AsposeTreatmentConnectorEditor() {

	}

	@Override
	public boolean onAfterLoad() {

		for (final Map.Entry<String, String> eField : customSelectionFields.entrySet()) {

			final String fieldName = eField.getKey();
			final AbstractField field = (AbstractField) getDocument().getAbstractFieldByName(fieldName);
			// Both file fields must be on the form and use CustomSelectionComponent, since the
			// field and its component are used without a null check.
			final CustomSelectionComponent widget = (CustomSelectionComponent) field.getDefaultComponent();

			widget.addFieldTypeChangeListener(widget.new FieldTypeChangeListener() {

				private static final long serialVersionUID = 2805085471995130170L;

				public void onChange(final ChangeEvent event) {
					// Whenever the user switches option, the companion library field is shown or
					// hidden again.
					manageCustomSelectionChoices(this.getParentComponent().getAbstractField(), (String) this.getSelectedOption());
				}
			});

			// ==== Add scope for protocol if needed
			Collection<String> options = widget.getAvailableOptions();
			for (String option : options) {
				if (option.equals("field") || option.equals("selector")) {
					widget.addParameter(option, "scope", getParentContextUri());
				}
			}
			// The widget defaults to the field option, then visibility is computed from
			// getSelectedOption applied to the field's current value.
			widget.setSelectedOption("field");

			manageCustomSelectionChoices(field, (String) ((CustomSelectionComponent) field.getDefaultComponent())
					.getSelectedOption(field.getValue()));
		}

		final AbstractField fileLanguageChoices = (AbstractField) getDocument().getAbstractFieldByName(FIELD_FILE_LANGUAGE_CHOICES);
		if (fileLanguageChoices != null) {
			final Map<Object, Object> arrOptions = new HashMap<Object, Object>();

			final Collection<Locale> list = CollectionUtils.cast(TranslationServiceAccess.getAvailableLocales(), Locale.class);
			for (Locale locale : list) {
				// Keys are two-letter language codes, for example "fr".
				String isoLanguage = locale.getLanguage();

				if (StringUtils.isNotEmpty(isoLanguage)) {
					// A longer language code is cut to its first two letters. Locales that share a
					// code overwrite each other, so the last one iterated keeps its display name,
					// which is shown in the JVM's default locale.
					if (isoLanguage.length() > 2) {
						isoLanguage = isoLanguage.substring(0, 2);
					}

					// Add option
					arrOptions.put(isoLanguage, locale.getDisplayLanguage());
				}
			}

			// Set options
			final CustomSelectionComponent widget = (CustomSelectionComponent) fileLanguageChoices.getDefaultComponent();
			widget.setList(arrOptions);
			// The language picker's field option is scoped the same way as the file pickers.
			widget.addParameter("field", "scope", getParentContextUri());
		}

		return super.onAfterLoad();
	}

	/**
	 * Any option other than customValue, including null, hides the library field.
	 */
	protected void manageCustomSelectionChoices(final IAbstractField field, final String option) {
		if (option != null && option.equals("customValue")) {
			getSheet().getCurrentSection().getEntryByName(customSelectionFields.get(field.getName())).setHidden(false);
		} else {
			getSheet().getCurrentSection().getEntryByName(customSelectionFields.get(field.getName())).setHidden(true);
		}
	}

	/**
	 * Resolves the protocol URI of the workflow or resource definition that owns the edited
	 * treatment, climbing up from a task, action, form or property. Any other context gives null,
	 * which is then passed on as the scope.
	 */
	protected String getParentContextUri() {
		String res = null;

		final Object context = getParentContext();
		if (context instanceof IWorkflow) {
			res = ((IWorkflow) context).getProtocolURI();
		} else if (context instanceof IResourceDefinition) {
			res = ((IResourceDefinition) context).getProtocolURI();
		} else if (context instanceof ITask) {
			res = ((ITask) context).getWorkflow().getProtocolURI();
		} else if (context instanceof IAction) {
			res = ((IAction) context).getTask().getWorkflow().getProtocolURI();
		} else if (context instanceof IForm) {
			res = ((IForm) context).getParentContext().getProtocolURI();
		} else if (context instanceof IProperty) {
			res = ((IProperty) context).getParentContext().getProtocolURI();
		}

		return res;
	}
}

package com.jallera.kit.connectors.services.valuation.helpers;

import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.localization.structures.DefaultFormatService;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Helper class to convert vDoc value to String
 * 
 */
public class ConverterHelper {

	private static final Logger LOG = Logger.getLogger(ConverterHelper.class);

	/**
	 * Convert an object to a String
	 * 
	 * @param workflow
	 * @param resource
	 * @param object
	 * @param fieldName
	 * @param locale
	 * @return
	 */
	public static String convertToString(final IWorkflowModule workflow, final IResource resource,
			final Object object, final String fieldName, String locale) {

		// Type checks run in this order; a value matching none of them goes through toString().
		String sValue = null;
		if (object != null) {
			// In case of BigDecimal
			if (object instanceof BigDecimal) {
				// toPlainString avoids exponent notation: 1E+3 gives "1000".
				sValue = convertBigDecimal((BigDecimal) object);

				// In case of Float and Double
			} else if (object instanceof Float || object instanceof Double) {
				// Only Float and Double are formatted here; Integer, Long and other numbers go
				// through toString() further down.
				sValue = convertNumber(workflow, (Number) object);

				// In case of date
			} else if (object instanceof Date) {
				sValue = convertDate(workflow, (Date) object);

				// In case of period
			} else if (object instanceof Period) {
				sValue = convertPeriod(workflow, (Period) object);

				// In case of Directory Objects
			} else if ((object instanceof IUser) || (object instanceof IOrganization)
					|| (object instanceof ILocalization) || (object instanceof IGroup)) {
				sValue = convertDirectoryObject(object);

				// In case of Storage
			} else if (object instanceof IStorageResource) {
				final IStorageResource storage = (IStorageResource) object;
				// A storage resource shows its sys_Title, with the same list-label lookup as a
				// plain string.
				sValue = convertString(resource, (String) storage.getValue("sys_Title"), fieldName, locale);

				// In case of linked resource
			} else if (object instanceof ILinkedResource) {
				// We display the model of the linked resource
				sValue = ((ILinkedResource) object).getDefinition().getName();

				// In case of collection
			} else if (object instanceof Collection) {
				// Do Nothing

				// In case of String.
			} else if (object instanceof String) {
				// Collections return null here and are handled by the callers.
				sValue = convertString(resource, (String) object, fieldName, locale);

			} else {
				sValue = object.toString();
			}
		}
		return sValue;
	}

	/**
	 * Convert a String
	 * 
	 * @param resource
	 * @param value
	 * @param fieldName
	 * @param locale
	 * @return
	 */
	public static String convertString(final IResource resource, String value, final String fieldName,
			final String locale) {
		// first we check if the value is an internal list (For simple text and
		// select field).
		try {
			// Any failure (no such property, no list, a list of another class) is swallowed and
			// the raw value is returned.
			final IList list = resource.getDefinition().getProperty(fieldName).getList();
			// Only lists whose native type is 800 are turned into the label for the given locale.
			if ((list != null) && (((List) list.getNativeObject()).getType() == 800)) {
				value = ((List) list).getValueLabel(value, locale, true);
			}
		} catch (Exception localException) {
		}

		return value;
	}

	/**
	 * Convert a date
	 * 
	 * @param workflow
	 * @param date
	 * @return
	 */
	public static String convertDate(final IWorkflowModule workflow, final Date date) {
		// Without a configured pattern the platform short date-time format is used.
		String format = workflow.getConfiguration().getStringProperty("com.jallera.connector.aspose.date.format");
		DateFormat dateFormatter = null;
		if (StringUtils.isEmpty(format)) {
			dateFormatter = DefaultFormatService.defaultFormat().getShortDateTimeFormat();
		} else {
			// A new formatter is built on each call, so none is shared between threads.
			dateFormatter = new SimpleDateFormat(format);
		}
		return dateFormatter.format(date);
	}

	/**
	 * Convert a period
	 * 
	 * @param workflow
	 * @param period
	 * @return
	 */
	public static String convertPeriod(final IWorkflowModule workflow, final Period period) {
		final Date startDate = period.getStartDate();
		final Date endDate = period.getEndDate();
		// Returns null if either bound is missing; DataTableMap then falls back to the period's
		// toString().
		if ((startDate != null) && (endDate != null)) {

			DateFormat dateFormatter = null;
			String format = workflow.getConfiguration().getStringProperty("com.jallera.connector.aspose.period.format");
			if (StringUtils.isEmpty(format)) {
				dateFormatter = DefaultFormatService.defaultFormat().getShortDateFormat();
			} else {
				dateFormatter = new SimpleDateFormat(format);
			}

			final String formattedStartDate = dateFormatter.format(startDate);
			final String formattedEndDate = dateFormatter.format(endDate);
			// Gives "<from> 01/02/20 <to> 03/02/20", with the two words taken from the localized
			// static strings.
			return workflow.getStaticString("LG_DATE_PERIOD_FROM") + " " + formattedStartDate + " "
					+ workflow.getStaticString("LG_DATE_PERIOD_TO") + " " + formattedEndDate;
		}
		return null;
	}

	/**
	 * Convert a BigDecimal
	 * 
	 * @param numberValue
	 * @return
	 */
	public static String convertBigDecimal(final BigDecimal numberValue) {
		return numberValue.toPlainString();
	}

	/**
	 * Convert a Number
	 * 
	 * @param workflow
	 * @param numberValue
	 * @return
	 */
	public static String convertNumber(final IWorkflowModule workflow, final Number numberValue) {
		String format = workflow.getConfiguration().getStringProperty("com.jallera.connector.aspose.number.format");
		if (StringUtils.isEmpty(format)) {
			// Default pattern: 3.14159 gives "3.14" and 0.5 gives "0.50".
			format = "#0.00";
		}
		final DecimalFormat decimalFormat = new DecimalFormat(format);
		return decimalFormat.format(numberValue);
	}

	/**
	 * Convert a Directory Object
	 * 
	 * @param directoryValue
	 * @return
	 */
	public static String convertDirectoryObject(final Object directoryValue) {
		String sValue = null;
		if (directoryValue instanceof IUser) {
			sValue = ((IUser) directoryValue).getFullName();
		} else if (directoryValue instanceof IOrganization) {
			sValue = ((IOrganization) directoryValue).getLabel();
		} else if (directoryValue instanceof ILocalization) {
			sValue = ((ILocalization) directoryValue).getLabel();
		} else if (directoryValue instanceof IGroup) {
			sValue = ((IGroup) directoryValue).getLabel();
		}
		// Null for any other directory type.
		return sValue;
	}
}

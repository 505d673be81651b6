/*
 * Wraps a Word document and fills its structured document tags by name. The constructor builds a
 * FormDefinition that indexes the tags by tag name. setValue looks a name up in that index and, by
 * the tag's type code, writes a date, a text or a checkbox mark into the tag's content. Unknown
 * names are logged and ignored, and unhandled types are skipped. The wrapped document is changed
 * in place and can be read back through getDocument.
 */
package com.jallera.kit.external.aspose.forms;

import com.aspose.words.Document;
import com.aspose.words.Run;
import com.galtefen.vdoc.sdk.utils.DateUtils;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.util.Date;

public class Form {

	/**
	 * Used only to report names that setValue cannot find.
	 */
	private static final Logger LOG = Logger.getLogger(Form.class);

	/**
	 * Pattern used both as the tag's display format and to build the written text: two-digit day,
	 * two-digit month, four-digit year, separated by slashes.
	 */
	public static final String DATE_FORMAT = "dd/MM/yyyy";

	private Document document;
	private FormDefinition formDefinition;

	public Form(Document document) {
		super();
		this.document = document;

		// The tag index is built once, here, so tags added to the document afterwards are not
		// reachable through setValue.
		this.formDefinition = new FormDefinition(document);
	}

	public Document getDocument() {
		return document;
	}

	private static String nodeTypeToString(int n) {

		switch (n) {
		case 0:
			return "ANY";
		case 1:
			return "DOCUMENT";
		case 2:
			return "SECTION";
		case 3:
			return "BODY";
		case 4:
			return "HEADER_FOOTER";
		case 5:
			return "TABLE";
		case 6:
			return "ROW";
		case 7:
			return "CELL";
		case 8:
			return "PARAGRAPH";
		case 9:
			return "BOOKMARK_START";
		case 10:
			return "BOOKMARK_END";
		case 11:
			return "EDITABLE_RANGE_START";
		case 12:
			return "EDITABLE_RANGE_END";

		case 17:
			return "GROUP_SHAPE";
		case 18:
			return "SHAPE";
		case 19:
			return "COMMENT";

		case 20:
			return "FOOTNOTE";
		case 21:
			return "RUN";

		case 22:
			return "FIELD_START";
		case 23:
			return "FIELD_SEPARATOR";
		case 24:
			return "FIELD_END";
		case 25:
			return "FORM_FIELD";

		case 26:
			return "SPECIAL_CHAR";
		case 27:
			return "SMART_TAG";
		case 28:
			return "STRUCTURED_DOCUMENT_TAG";

		case 29:
			return "GLOSSARY_DOCUMENT";
		case 30:
			return "BUILDING_BLOCK";

		case 31:
			return "COMMENT_RANGE_START";
		case 32:
			return "COMMENT_RANGE_END";

		case 33:
			return "OFFICE_MATH";
		case 34:
			return "SUB_DOCUMENT";
		case 35:
			return "SYSTEM";
		case 36:
			return "NULL";
			default:
				return "UNKNOWN";
		}

	}

	public void setValue(String name, Object value) {

		// The lookup is by the tag's own tag name, which is the key used by FormDefinition.
		FormProperty formProperty = this.formDefinition.getProperty(name);

		if (formProperty == null) {

			LOG.error("Unable to find the property " + name);
			return;
		}

		// The value must match the tag's type: a Date for 6, a String for 11 and 12, a non-null
		// Boolean for 13, or the cast fails with a ClassCastException.
		switch (formProperty.getType()) {
		case 6: // DATE

			setInnerDate(formProperty, (Date)value);
			break;
		case 11: // RICH_TEXT
		case 12: // PLAIN_TEXT

			setInnerText(formProperty, (String)value);
			break;
		case 13: // CHECKBOX

			setInnerBoolean(formProperty, (Boolean)value);
			break;
		default:
			break;
		}
	}

	/**
	 * Expects the tag's first child node to be a Run holding the box character, and replaces only
	 * that run's text.
	 */
	private void setInnerBoolean(FormProperty formProperty, boolean value) {

		// RECUPERATION DE LA COCHE DANS LE FORMULAIRE
		Run run = (Run)formProperty.getTag().getChildNodes().iterator().next();

		if(value){

			// A ballot box with an X marks true; an empty ballot box marks false.
			run.setText("\u2612");
		}
		else {

			run.setText("\u2610");
		}
	}

	private void setInnerText(FormProperty formProperty, String value) {

		// A null value leaves the current content of the tag untouched.
		if (value != null) {

			// Old content is removed first, so the tag ends up holding exactly one run with the
			// new text.
			formProperty.getTag().removeAllChildren();

			// The run is created for the tag's own document so that it can be appended to the tag.
			Run run = new Run(formProperty.getTag().getDocument());
			run.setText(value);
			formProperty.getTag().appendChild(run);
		}
	}

	private void setInnerDate(FormProperty formProperty, Date value) {

		// The display format is set to the same pattern used to build the text, so the text and
		// the tag's date settings agree.
		formProperty.getTag().setDateDisplayFormat(DATE_FORMAT);
		formProperty.getTag().setDateStorageFormat(0);

		String stringDate = DateUtils.dateToString(value, DATE_FORMAT);

		formProperty.getTag().removeAllChildren();

		Run run = new Run(formProperty.getTag().getDocument());
		run.setText(stringDate);
		formProperty.getTag().appendChild(run);
	}
}

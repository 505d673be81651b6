package com.jallera.kit.utils;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.workflow.classes.FormulaResource;
import com.galtefen.vdp.workflow.classes.ResourceFormulaContext;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Evaluates the expressions found in the kit's configurations.
 * <p>
 * An expression is a dotted path, written bare or as ${path}. Its first name is a field of the
 * resource, or one of the roots iResource (the resource), iUser (the user of the context) and
 * iContext (the context). Each following name reads a field when the value is a resource (the name
 * "values" only marks the fields and is skipped, as in iResource.values.link.code), or a property
 * through its getter otherwise (iUser.login, iUser.email). A name reached through a null value
 * gives null.
 * <p>
 * A text (a path, a file name, a label) may hold several ${path} expressions: evaluate replaces
 * each with the text of its value and keeps the rest as written.
 */
public class ExpressionUtils {

	private static final Logger LOG = Logger.getLogger(ExpressionUtils.class);

	private static final String START = "${";
	private static final String END = "}";

	private ExpressionUtils() {
	}

	/**
	 * Replaces every ${path} of the text by the text of its value: an empty text for null, the date
	 * as yyyy-MM-dd for a date, the name of a named element (a user gives its login), the elements
	 * separated by ", " for a collection. A text without expressions comes back unchanged. The
	 * language is kept for the callers; values are written the same in every language.
	 */
	public static String evaluate(String text, IContext context, IResource resource, String language) {

		if (StringUtils.isEmpty(text)) {
			return text;
		}

		StringBuilder result = new StringBuilder();
		int position = 0;
		int start;

		while ((start = text.indexOf(START, position)) >= 0) {

			int end = text.indexOf(END, start);

			if (end < 0) {
				break;
			}

			result.append(text, position, start);
			result.append(toText(getValue(text.substring(start + START.length(), end), context, resource)));
			position = end + END.length();
		}

		return result.append(text.substring(position)).toString();
	}

	/**
	 * As evaluate(text, context, resource, language), for a connector: the connector's connection
	 * definition is given too, and its values can be read as ${connection.NAME}.
	 */
	public static String evaluate(String text, IContext context, IConnectionDefinition<?> connectionDefinition, IResource resource, String language) {

		if (connectionDefinition != null && text != null && connectionDefinition instanceof ConnectionDefinition) {
			for (java.util.Map.Entry<String, Object> value : ((ConnectionDefinition) connectionDefinition).getValues().entrySet()) {
				text = text.replace(START + "connection." + value.getKey() + END, String.valueOf(value.getValue()));
			}
		}

		return evaluate(text, context, resource, language);
	}

	/**
	 * The value of a host formula (a display condition, say), computed for the user of the context
	 * (iUser) and the context (iContext).
	 */
	public static Object evaluateFormula(String formula, IContext context) {
		return evaluateFormula(formula, context, context == null ? null : context.getLanguage());
	}

	/**
	 * The value of the formula read in English, for a formula written with the English names of
	 * the formula functions whatever the user's language.
	 */
	public static Object evaluateFormulaWithEnglishLanguage(String formula, IContext context) {
		return evaluateFormula(formula, context, "en");
	}

	private static Object evaluateFormula(String formula, IContext context, String language) {
		ResourceFormulaContext formulaContext = new ResourceFormulaContext(context == null ? null : context.getUser(), null);
		formulaContext.setValue("iContext", context);
		formulaContext.setValue("language", language);
		return new Formula(formula).execute(new FormulaResource(formulaContext));
	}

	/**
	 * The value of one expression (a dotted path, bare or as ${path}) for the resource in the
	 * context.
	 */
	public static Object getValue(String expression, IContext context, IResource resource) {

		if (StringUtils.isEmpty(expression)) {
			return null;
		}

		String path = expression.trim();

		if (path.startsWith(START) && path.endsWith(END)) {
			path = path.substring(START.length(), path.length() - END.length());
		}

		String[] names = path.split("\\.");
		Object value;
		int next = 1;

		if ("iResource".equals(names[0])) {
			value = resource;
		}
		else if ("iUser".equals(names[0])) {
			value = context == null ? null : context.getUser();
		}
		else if ("iContext".equals(names[0])) {
			value = context;
		}
		else {
			value = resource;
			next = 0;
		}

		for (int i = next; i < names.length && value != null; i++) {

			if (value instanceof IResource) {

				if (!"values".equals(names[i])) {
					value = ((IResource) value).getValue(names[i]);
				}
			}
			else {
				value = getProperty(value, names[i]);
			}
		}

		return value;
	}

	/**
	 * Reads a property through its getter (getName or isName); null when the object has none.
	 */
	private static Object getProperty(Object object, String name) {

		String suffix = name.substring(0, 1).toUpperCase() + name.substring(1);

		for (String prefix : new String[] { "get", "is" }) {
			try {
				Method getter = object.getClass().getMethod(prefix + suffix);
				return getter.invoke(object);
			}
			catch (NoSuchMethodException e) {
				// try the next form of getter
			}
			catch (Exception e) {
				LOG.error("Cannot read " + name + " of " + object, e);
				return null;
			}
		}

		return null;
	}

	private static String toText(Object value) {

		if (value == null) {
			return "";
		}

		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}

		if (value instanceof Collection) {

			List<String> texts = new ArrayList<>();

			for (Object item : (Collection<?>) value) {
				texts.add(toText(item));
			}

			return String.join(", ", texts);
		}

		if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {

			Object name = getProperty(value, "login");

			if (name == null) {
				name = getProperty(value, "name");
			}

			if (name != null) {
				return name.toString();
			}
		}

		return value.toString();
	}
}

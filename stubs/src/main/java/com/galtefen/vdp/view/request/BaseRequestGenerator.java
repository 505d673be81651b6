/* Stand-in for the host platform, which is not available here: the rows of a view: the candidates of the scope that pass every
 * filter, in the order of the sorts. Filters are a tree of AND/OR groups of fields; a field with an
 * operation holds a raw SQL condition, of which only the form A = B (numbers or 'texts') is evaluated. */
package com.galtefen.vdp.view.request;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.views.query.Field;
import com.galtefen.vdp.views.query.Fieldgroup;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import standin.Store;

public abstract class BaseRequestGenerator implements IRequestGenerator {

	private static final String OPERAND = "\\s*(-?\\d+(?:\\.\\d+)?|'(?:[^']|'')*')\\s*";
	private static final Pattern OPERATION = Pattern.compile(OPERAND + "=" + OPERAND);

	private final Definition definition;
	private final Map<String, Object> parameters = new HashMap<>();

	protected BaseRequestGenerator(Definition definition, User user, Map<String, Object> parameters) {
		this.definition = definition;
		this.parameters.put("iUser", user);
		if (parameters != null) {
			this.parameters.putAll(parameters);
		}
	}

	/** The scope the definition names, if it names one. */
	public IScopeContainer getScope() {
		return (IScopeContainer) Store.get().byProtocolURI(definition.getScope());
	}

	/** The rows of that nature that stand in the scope, before filters. */
	protected abstract List<? extends IResource> candidates(IScopeContainer scope);

	/** True when the workflow is the scope or stands in it (its process or its catalog). */
	protected static boolean inScope(Workflow workflow, IScopeContainer scope) {
		WorkflowContainer container = workflow.getWorkflowContainer();
		return scope == workflow || scope == container || scope == container.getCatalog();
	}

	@Override
	public List<IResource> select(IScopeContainer scope) {
		List<IResource> rows = new ArrayList<>();
		for (IResource candidate : candidates(scope)) {
			if (accepts(candidate, definition.getFilters().getFieldgroup())) {
				rows.add(candidate);
			}
		}
		List<Element> sorts = new ArrayList<>(definition.getSorts());
		Collections.reverse(sorts);
		for (Element sort : sorts) {
			String field = sort.getAttribute("field");
			rows.sort((first, second) -> compare(first.getValue(field), second.getValue(field)));
			if ("true".equals(sort.getAttribute("descending"))) {
				Collections.reverse(rows);
			}
		}
		return rows;
	}

	/** The SQL text of the view: its columns, its scope, its filter tree and its sorts. */
	public String toSql() {
		IScopeContainer scope = getScope();
		List<String> columns = definition.getColumns();
		String sql = "SELECT " + (columns.isEmpty() ? "*" : String.join(", ", columns)) + " FROM " + (scope == null ? "resources" : scope.getName());
		String where = sql(definition.getFilters().getFieldgroup());
		if (!where.isEmpty()) {
			sql += " WHERE " + where;
		}
		List<String> sorts = new ArrayList<>();
		for (Element sort : definition.getSorts()) {
			sorts.add(sort.getAttribute("field") + ("true".equals(sort.getAttribute("descending")) ? " DESC" : ""));
		}
		return sorts.isEmpty() ? sql : sql + " ORDER BY " + String.join(", ", sorts);
	}

	/** The group's conditions joined by its operator, each inner group in parentheses; empty groups are left out. */
	private String sql(Fieldgroup group) {
		List<String> conditions = new ArrayList<>();
		for (Object item : group.getFieldgroupOrField()) {
			String condition = item instanceof Fieldgroup ? sql((Fieldgroup) item) : sql((Field) item);
			if (!condition.isEmpty()) {
				conditions.add(item instanceof Fieldgroup ? "(" + condition + ")" : condition);
			}
		}
		return String.join(isOr(group) ? " OR " : " AND ", conditions);
	}

	private String sql(Field field) {
		if (field.getOperation() != null) {
			return field.getOperation();
		}
		Object value = resolve(field.getValue());
		String text = value == null ? "NULL" : "'" + (value instanceof BaseDomain ? ((BaseDomain) value).getId() : value).toString().replace("'", "''") + "'";
		switch (operator(field)) {
			case "equals":
				return field.getName() + " = " + text;
			case "notEquals":
				return field.getName() + " <> " + text;
			case "lessThan":
				return field.getName() + " < " + text;
			case "greaterThan":
				return field.getName() + " > " + text;
			case "contains":
				return field.getName() + " LIKE '%" + text.substring(1, text.length() - 1) + "%'";
			case "in":
				return field.getName() + " IN (" + text + ")";
			default:
				throw new IllegalArgumentException("Unknown view filter operator: " + field.getOperator());
		}
	}

	/** An AND group accepts when all its parts do, an OR group when one does; empty groups are left out, as in the SQL text, and accept. */
	private boolean accepts(IResource resource, Fieldgroup group) {
		boolean or = isOr(group);
		boolean none = true;
		for (Object item : group.getFieldgroupOrField()) {
			if (!isEmpty(item)) {
				none = false;
				if ((item instanceof Fieldgroup ? accepts(resource, (Fieldgroup) item) : accepts(resource, (Field) item)) == or) {
					return or;
				}
			}
		}
		return !or || none;
	}

	/** True for a group that holds no field, not even in its inner groups. */
	private static boolean isEmpty(Object item) {
		return item instanceof Fieldgroup && ((Fieldgroup) item).getFieldgroupOrField().stream().allMatch(BaseRequestGenerator::isEmpty);
	}

	@SuppressWarnings("unchecked")
	private boolean accepts(IResource resource, Field field) {
		if (field.getOperation() != null) {
			return operation(field.getOperation());
		}
		Object value = resource.getValue(field.getName());
		Object expected = resolve(field.getValue());
		switch (operator(field)) {
			case "equals":
				return same(value, expected);
			case "notEquals":
				return !same(value, expected);
			case "lessThan":
				return value != null && expected != null && compare(value, expected) < 0;
			case "greaterThan":
				return value != null && expected != null && compare(value, expected) > 0;
			case "contains":
				return value != null && String.valueOf(value).contains(String.valueOf(expected));
			case "in":
				return value instanceof Collection ? ((Collection<Object>) value).stream().anyMatch(element -> named(element, expected)) : named(value, expected);
			default:
				throw new IllegalArgumentException("Unknown view filter operator: " + field.getOperator());
		}
	}

	private static String operator(Field field) {
		return field.getOperator() == null || field.getOperator().isEmpty() ? "equals" : field.getOperator();
	}

	private static boolean isOr(Fieldgroup group) {
		return "OR".equalsIgnoreCase(group.getOperator());
	}

	/** True when the element is the expected value, or has it as its id, its name or its protocol URI. */
	private static boolean named(Object element, Object expected) {
		if (element instanceof BaseDomain && expected instanceof String) {
			BaseDomain domain = (BaseDomain) element;
			return expected.equals(domain.getId().toString()) || expected.equals(domain.getName()) || Store.get().byProtocolURI((String) expected) == domain;
		}
		return element != null && same(element, expected);
	}

	/** A raw SQL condition of the form A = B, A and B being numbers or 'quoted texts'. */
	private static boolean operation(String operation) {
		Matcher matcher = OPERATION.matcher(operation);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Unsupported view filter operation: " + operation);
		}
		return compare(operand(matcher.group(1)), operand(matcher.group(2))) == 0;
	}

	private static Object operand(String text) {
		return text.startsWith("'") ? text.substring(1, text.length() - 1).replace("''", "'") : new BigDecimal(text);
	}

	/** A ${name.field.field} value is read from the parameters; any other value is taken as written. */
	private Object resolve(String text) {
		if (text == null || !text.startsWith("${") || !text.endsWith("}")) {
			return text;
		}
		String[] path = text.substring(2, text.length() - 1).split("\\.");
		Object value = parameters.get(path[0]);
		for (int i = 1; i < path.length && value instanceof IResource; i++) {
			value = ((IResource) value).getValue(path[i]);
		}
		return value;
	}

	public static boolean same(Object first, Object second) {
		if (first instanceof IProtocolSupport && second instanceof String) {
			// An element is matched by its protocol URI or, as in the host's SQL, by its id text.
			return Store.get().byProtocolURI((String) second) == first || first instanceof BaseDomain && second.equals(((BaseDomain) first).getId().toString());
		}
		return Objects.equals(first, second) || first != null && second != null && !(first instanceof IResource) && compare(first, second) == 0;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compare(Object first, Object second) {
		if (first == null || second == null) {
			return first == second ? 0 : first == null ? -1 : 1;
		}
		if (first instanceof Number && second instanceof Number || first instanceof Number && isNumber(second) || second instanceof Number && isNumber(first)) {
			return new BigDecimal(first.toString()).compareTo(new BigDecimal(second.toString()));
		}
		if (first instanceof Date && second instanceof Date || first instanceof String && second instanceof String) {
			return ((Comparable) first).compareTo(second);
		}
		return String.valueOf(first).compareTo(String.valueOf(second));
	}

	private static boolean isNumber(Object value) {
		return String.valueOf(value).matches("-?\\d+(\\.\\d+)?");
	}
}

/* Stand-in for the host platform, which is not available here: the rows of a view: the candidates of the scope that pass every
 * filter, in the order of the sorts. */
package com.galtefen.vdp.view.request;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Element;

import standin.Store;

public abstract class BaseRequestGenerator implements IRequestGenerator {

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
			if (definition.getFilters().stream().allMatch(filter -> accepts(candidate, filter))) {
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

	private boolean accepts(IResource resource, Element filter) {
		Object value = resource.getValue(filter.getAttribute("field"));
		Object expected = resolve(filter.getAttribute("value"));
		String operator = filter.getAttribute("operator");
		switch (operator.isEmpty() ? "equals" : operator) {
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
			default:
				throw new IllegalArgumentException("Unknown view filter operator: " + operator);
		}
	}

	/** A ${name.field.field} value is read from the parameters; any other value is taken as written. */
	private Object resolve(String text) {
		if (!text.startsWith("${") || !text.endsWith("}")) {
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
			return Store.get().byProtocolURI((String) second) == first;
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

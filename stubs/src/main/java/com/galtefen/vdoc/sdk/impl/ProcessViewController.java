/* Stand-in for the host platform, which is not available here: evaluates a view on a scope through
 * its request, or, for a controller made without a view, selects the resources of the scope (rows
 * of a storage or table definition, else workflow instances); then keeps those that meet the
 * constraints added, one page (start, count) at a time. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdp.view.request.BaseRequestGenerator;
import com.galtefen.vdp.view.request.IRequestGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import standin.Store;

public class ProcessViewController implements IViewController {

	private final IModule module;
	private boolean useInputStream;
	private IRequestGenerator requestGenerator;
	private Class<?> natureClass;
	private final List<Predicate<IResource>> constraints = new ArrayList<>();
	private int start;
	private int count = -1;

	public ProcessViewController(IModule module) {
		this.module = module;
	}

	ProcessViewController(IModule module, IRequestGenerator requestGenerator, Class<?> natureClass) {
		this.module = module;
		this.requestGenerator = requestGenerator;
		this.natureClass = natureClass;
	}

	public IModule getModule() {
		return module;
	}

	/** One instance of each named view extension class. */
	protected List<Object> initializeExtensionClasses(List<String> classNames) {
		List<Object> extensions = new ArrayList<>();
		for (String className : classNames) {
			try {
				extensions.add(Class.forName(className).getDeclaredConstructor().newInstance());
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot create the view extension " + className, e);
			}
		}
		return extensions;
	}

	@Override
	public void setStart(int start) {
		this.start = start;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public void addEqualsConstraint(String field, Object value) {
		constraints.add(resource -> BaseRequestGenerator.same(resource.getValue(field), value));
	}

	@Override
	public void addInConstraint(String field, Collection<?> values) {
		constraints.add(resource -> values.stream().anyMatch(value -> BaseRequestGenerator.same(resource.getValue(field), value)));
	}
	@Override
	public void addInConstraint(String field, Object value) {
		constraints.add(resource -> resource.getValue(field) instanceof Collection
				? ((Collection<?>) resource.getValue(field)).stream().anyMatch(item -> BaseRequestGenerator.same(item, value))
				: BaseRequestGenerator.same(resource.getValue(field), value));
	}


	@Override
	public void addLessOrEqualsConstraint(String field, Date value) {
		constraints.add(resource -> resource.getValue(field) != null && BaseRequestGenerator.compare(resource.getValue(field), value) <= 0);
	}

	/** Evaluates the view on the scope its definition names. */
	@Override
	public Collection evaluate() {
		return page(requestGenerator.getScope());
	}

	@Override
	public Collection evaluate(ICatalog catalog) {
		return page(catalog);
	}

	@Override
	public Collection evaluate(IWorkflowContainer workflowContainer) {
		return page(workflowContainer);
	}

	@Override
	public Collection evaluate(IWorkflow workflow) {
		return page(workflow);
	}

	@Override
	public Collection evaluate(IResourceDefinition resourceDefinition) {
		return page(resourceDefinition);
	}

	@Override
	public Collection evaluate(ITask task) {
		return page(task);
	}

	private Collection<IResource> page(IScopeContainer scope) {
		List<IResource> rows = new ArrayList<>();
		for (IResource row : requestGenerator != null ? requestGenerator.select(scope) : candidates(scope)) {
			if (constraints.stream().allMatch(constraint -> constraint.test(row))) {
				rows.add(row);
			}
		}
		if (orderBy != null) {
			rows.sort(orderBy);
		}
		int from = Math.min(start, rows.size());
		int to = count < 0 ? rows.size() : Math.min(rows.size(), from + count);
		return new ArrayList<>(rows.subList(from, to));
	}

	private List<IResource> candidates(IScopeContainer scope) {
		if (scope instanceof IResourceDefinition || natureClass == IStorageResource.class) {
			return Store.get().all(IResource.class, resource -> resource instanceof ProcessResource && !(resource instanceof ProcessWorkflowInstance)
					&& (((ProcessResource) resource).getDefinition() == scope || ((ProcessResource) resource).getCatalog() == scope));
		}
		return new ArrayList<>(Store.get().all(ProcessWorkflowInstance.class, instance -> instance.getWorkflow() == scope
				|| instance.getWorkflow().getWorkflowContainer() == scope || instance.getCatalog() == scope));
	}

	private java.util.Comparator<IResource> orderBy;

	/** Sorts the resources found on the field's values (comparable values; an empty value first). */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setOrderBy(String field, Class<?> type, boolean ascending) {
		java.util.Comparator<IResource> order = java.util.Comparator.comparing(row -> (Comparable) row.getValue(field), java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder()));
		orderBy = ascending ? order : order.reversed();
	}

	private boolean securityApplied = true;

	/** Kept only: the stand-in's views read no rights, so every resource matching is found. */
	@Override
	public void setSecurityApplied(boolean securityApplied) {
		this.securityApplied = securityApplied;
	}

	@Override
	public int evaluateSize(ICatalog catalog) {
		return evaluate(catalog).size();
	}

	@Override
	public int evaluateSize(IWorkflowContainer workflowContainer) {
		return evaluate(workflowContainer).size();
	}

	@Override
	public int evaluateSize(IWorkflow workflow) {
		return evaluate(workflow).size();
	}

	@Override
	public int evaluateSize(IResourceDefinition resourceDefinition) {
		return evaluate(resourceDefinition).size();
	}
}

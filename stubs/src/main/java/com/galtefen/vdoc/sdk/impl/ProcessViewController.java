/* Stand-in for the host platform, which is not available here: evaluates a view on a scope through its request, one page
 * (start, count) at a time. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdp.view.request.IRequestGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProcessViewController implements IViewController {

	private final IModule module;
	private boolean useInputStream;
	private IRequestGenerator requestGenerator;
	private Class<?> natureClass;
	private int start;
	private int count = -1;

	public ProcessViewController(IModule module) {
		this.module = module;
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
	public Collection<IResource> evaluate(ICatalog catalog) {
		return page(catalog);
	}

	@Override
	public Collection<IResource> evaluate(IWorkflowContainer workflowContainer) {
		return page(workflowContainer);
	}

	@Override
	public Collection<IResource> evaluate(IWorkflow workflow) {
		return page(workflow);
	}

	@Override
	public Collection<IResource> evaluate(IResourceDefinition resourceDefinition) {
		return page(resourceDefinition);
	}

	@Override
	public Collection<IResource> evaluate(ITask task) {
		return page(task);
	}

	private Collection<IResource> page(IScopeContainer scope) {
		List<IResource> rows = requestGenerator.select(scope);
		int from = Math.min(start, rows.size());
		int to = count < 0 ? rows.size() : Math.min(rows.size(), from + count);
		return new ArrayList<>(rows.subList(from, to));
	}
}

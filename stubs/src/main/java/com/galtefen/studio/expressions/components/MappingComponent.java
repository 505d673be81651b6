/* Stand-in for the host platform, which is not available here: the studio's mapping component: the entries of a source provider mapped to those of a target provider, each provider made by its class name on a definition object. */
package com.galtefen.studio.expressions.components;

import com.galtefen.vdoc.sdk.interfaces.IMappingProvider;
import com.galtefen.vdoc.sdk.interfaces.IMappingStructure;

import java.util.List;

public class MappingComponent<S, T> extends com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent {

	private IMappingProvider<?> sourceMappingProvider;
	private IMappingProvider<?> targetMappingProvider;
	private com.galtefen.vdp.ui.framework.document.AbstractField abstractField;

	public MappingComponent() {
	}

	/** The component of a field that holds the mapping (its XML form). */
	public MappingComponent(com.galtefen.vdp.ui.framework.document.AbstractField abstractField) {
		super(abstractField);
		this.abstractField = abstractField;
	}

	public com.galtefen.vdp.ui.framework.document.AbstractField getAbstractField() {
		return abstractField;
	}

	/** A provider of that class (a constructor taking the definition object), on the definition object. */
	public IMappingProvider<?> createSourceProvider(String className, Object definitionObject) {
		return create(className, definitionObject);
	}

	public IMappingProvider<?> createTargetProvider(String className, Object definitionObject) {
		return create(className, definitionObject);
	}

	private static IMappingProvider<?> create(String className, Object definitionObject) {
		try {
			return (IMappingProvider<?>) Class.forName(className).getConstructor(Object.class).newInstance(definitionObject);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create the mapping provider " + className, e);
		}
	}

	public void setSourceMappingProvider(IMappingProvider<?> sourceMappingProvider) {
		this.sourceMappingProvider = sourceMappingProvider;
	}

	public IMappingProvider<?> getSourceMappingProvider() {
		return sourceMappingProvider;
	}

	public void setTargetMappingProvider(IMappingProvider<?> targetMappingProvider) {
		this.targetMappingProvider = targetMappingProvider;
	}

	public IMappingProvider<?> getTargetMappingProvider() {
		return targetMappingProvider;
	}

	/** The component and the entries each side offers, on one line. */
	@Override
	public String describe() {
		return "mapping " + getName() + " source " + entries(sourceMappingProvider) + " target " + entries(targetMappingProvider);
	}

	private static String entries(IMappingProvider<?> provider) {
		return provider == null ? "none" : provider.getClass().getSimpleName() + " " + provider.getValues();
	}

	/** The component, then the entries each side offers. */
	@Override
	public void list(List<String> lines, String indent) {
		lines.add(indent + "mapping " + getName());
		list(lines, indent + "  ", "source", sourceMappingProvider);
		list(lines, indent + "  ", "target", targetMappingProvider);
	}

	private static void list(List<String> lines, String indent, String side, IMappingProvider<?> provider) {
		if (provider == null) {
			lines.add(indent + side + " none");
			return;
		}
		lines.add(indent + side + " " + provider.getClass().getSimpleName() + ":");
		for (IMappingStructure entry : provider.getValues()) {
			lines.add(indent + "  " + entry);
		}
	}
}

/* Stand-in for the host platform, which is not available here: a mapping between a source (a resource of a definition, through
 * its provider) and a target (an object of another provider); the value of an expression is the source's field its left
 * operand names. */
package com.galtefen.vdoc.connector.classes;

import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;

public class MappingObject<S, D> {

	private final String sourceProviderClassName;
	private final D sourceDefinition;
	private final String targetProviderClassName;
	private final Object target;

	public MappingObject(String sourceProviderClassName, D sourceDefinition, String targetProviderClassName, Object target) {
		this.sourceProviderClassName = sourceProviderClassName;
		this.sourceDefinition = sourceDefinition;
		this.targetProviderClassName = targetProviderClassName;
		this.target = target;
	}

	/** The value the expression maps from the source to the target. */
	public Object getTargetValue(IContext context, Expression expression, S source) {
		String field = expression.getLeftOperandValue();
		if (!(source instanceof IResource) || field == null || !((IResource) source).exists(field)) {
			throw new IllegalArgumentException("The mapping from " + sourceProviderClassName + " of " + sourceDefinition + " to " + targetProviderClassName + " of " + target
					+ " has no source field " + field);
		}
		return ((IResource) source).getValue(field);
	}
}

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

	private com.galtefen.vdoc.sdk.interfaces.IMappingProvider<Object> sourceProvider;

	/** A mapping between the objects of two providers. */
	@SuppressWarnings("unchecked")
	public MappingObject(com.galtefen.vdoc.sdk.interfaces.IMappingProvider<?> sourceProvider, com.galtefen.vdoc.sdk.interfaces.IMappingProvider<?> targetProvider) {
		this(sourceProvider.getClass().getSimpleName(), null, targetProvider.getClass().getSimpleName(), targetProvider);
		this.sourceProvider = (com.galtefen.vdoc.sdk.interfaces.IMappingProvider<Object>) sourceProvider;
	}

	/**
	 * The value the mapping (its XML form) gives the target entry: the expression whose left operand names it; its right
	 * operand is an entry of the source provider read on the source object (type 2), a value (type 1) or a formula on the
	 * source resource (type 4). Null when no expression names the entry.
	 */
	public Object getTargetValue(IContext context, Object source, byte[] mapping, String target) {
		Object parsed = mapping == null ? null : com.galtefen.vdoc.core.helpers.MappingHelper.unmarshall(mapping);
		if (parsed == null) {
			return null;
		}
		for (Expression expression : ((com.galtefen.vdoc.component.mapping.xml.Mappingexpression) parsed).getExpressions().getExpression()) {
			if (target.equals(expression.getLeftOperandValue())) {
				int type = expression.getRightOperandType() == null ? 2 : expression.getRightOperandType().intValue();
				if (type == 1) {
					return expression.getRightOperandValue();
				}
				if (type == 4) {
					IResource resource = source instanceof IResource ? (IResource) source : null;
					return new com.galtefen.commons.formulas.Formula(expression.getRightOperandValue()).execute(new com.galtefen.vdp.workflow.classes.FormulaResource(
							new com.galtefen.vdp.workflow.classes.ResourceFormulaContext(context == null ? null : context.getUser(), resource)));
				}
				return sourceProvider.getValue(source, expression.getRightOperandValue());
			}
		}
		return null;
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

/* Stand-in for the host platform, which is not available here: a mapping between a source and a target (their providers' classes) as its expressions. */
package com.galtefen.vdoc.component.mapping.xml;

public class Mappingexpression {

	private Expressions expressions = new Expressions();
	private String sourceMappingProviderClassName;
	private String targetMappingProviderClassName;

	public Expressions getExpressions() {
		return expressions;
	}

	public void setExpressions(Expressions expressions) {
		this.expressions = expressions;
	}

	public String getSourceMappingProviderClassName() {
		return sourceMappingProviderClassName;
	}

	public void setSourceMappingProviderClassName(String sourceMappingProviderClassName) {
		this.sourceMappingProviderClassName = sourceMappingProviderClassName;
	}

	public String getTargetMappingProviderClassName() {
		return targetMappingProviderClassName;
	}

	public void setTargetMappingProviderClassName(String targetMappingProviderClassName) {
		this.targetMappingProviderClassName = targetMappingProviderClassName;
	}
}

/* Stand-in for the host platform, which is not available here: the expressions of a mapping. */
package com.galtefen.vdoc.component.mapping.xml;

import java.util.ArrayList;
import java.util.List;

public class Expressions {

	private final List<Expression> expression = new ArrayList<>();

	public List<Expression> getExpression() {
		return expression;
	}
}

/* Stand-in for the host platform, which is not available here: a field of a form that opens its editor in a light box, with the parameters handed to that editor's screen; a control of its field. */
package com.galtefen.vdoc.sdk.document.fields;

import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.core.helpers.MappingHelper;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LightBoxField extends Widget implements com.galtefen.vdp.ui.core.document.fields.IFieldControl {

	private final AbstractField field;
	private final Map<String, Object> parameters = new LinkedHashMap<>();

	/** The light box of the field. */
	public LightBoxField(AbstractField field) {
		super(field.getName());
		this.field = field;
	}

	/** The light box is made on its field: nothing more to prepare. */
	@Override
	public void init(com.galtefen.vdp.ui.framework.document.fields.IAbstractField field, org.w3c.dom.Element element) {
	}

	@Override
	public AbstractField getAbstractField() {
		return field;
	}

	/** A parameter of the screen the light box opens. */
	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	/** The field, the mapping it holds (left > right operand of each expression) and the names of the parameters. */
	@Override
	public String describe() {
		Object value = field.getValue();
		Mappingexpression mapping = value instanceof byte[] ? (Mappingexpression) MappingHelper.unmarshall((byte[]) value) : value instanceof Mappingexpression ? (Mappingexpression) value : null;
		List<String> expressions = new ArrayList<>();
		if (mapping != null) {
			for (Expression expression : mapping.getExpressions().getExpression()) {
				expressions.add(expression.getLeftOperandValue() + ">" + expression.getRightOperandValue() + " (" + expression.getRightOperandType() + " " + expression.getRightOperandValueType() + ")");
			}
		}
		return "light box " + getName() + " = " + (mapping == null ? "no mapping" : expressions) + " parameters " + parameters.keySet() + (isHidden() ? " (hidden)" : "");
	}
}

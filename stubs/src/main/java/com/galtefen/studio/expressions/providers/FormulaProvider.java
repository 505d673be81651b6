/* Stand-in for the host platform, which is not available here: the studio's formula editor (a form on the field whose formula is edited). */
package com.galtefen.studio.expressions.providers;

import com.galtefen.studio.expressions.fields.FormulaEditorField;
import com.galtefen.vdoc.sdk.interfaces.IMappingStructure;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseFormProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

import java.util.LinkedHashSet;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.PropertyGet;

/**
 * The editor opens on the field of the navigation parameter CURRENT_FIELD, with a check button in the group
 * checkFormulaButtonEntryGroup. A formula is valid when it reads as an expression (Rhino) and every name it reads is a
 * script word, a field of the document the editor is opened on, or an entry of the field's formula editor (its mapping
 * values provider); else the error is shown.
 */
public class FormulaProvider extends BaseFormProvider {

	public FormulaProvider(INavigateContext context, AbstractDocument document, CtlAbstractForm form) {
		super(context, document, form);
	}

	/** Places the check button (which validates the formula) in its group. */
	@Override
	public void readyState() {
		CtlSection.EntryGroup group = getForm().addEntryGroup("checkFormulaButtonEntryGroup", null);
		CtlButton button = new CtlButton("checkFormulaButton", new CtlText("LG_CHECK_FORMULA"));
		button.addActionListener(event -> validate(true));
		group.getEntries().add(new CtlSection.Entry("checkFormulaButton", null));
		group.getEntryByName("checkFormulaButton").getWidgets().add(button);
	}

	public boolean validate(boolean validate, ISection section) {
		return validate(validate);
	}

	/** Whether the formula of the edited field is valid; the error is shown when it is not. */
	public boolean validate(boolean validate) {
		Object field = context.getParameterObject("CURRENT_FIELD");
		String formula = field instanceof AbstractField && ((AbstractField) field).getValue() != null ? String.valueOf(((AbstractField) field).getValue()) : "";
		if (formula.trim().isEmpty()) {
			return true;
		}
		Context script = Context.enter();
		try {
			ScriptableObject standard = script.initStandardObjects();
			AstRoot tree = new Parser().parse(formula, "formula", 1);
			Set<String> unknown = new LinkedHashSet<>();
			tree.visit(node -> {
				if (node instanceof Name && !(node.getParent() instanceof PropertyGet && ((PropertyGet) node.getParent()).getProperty() == node)) {
					String name = ((Name) node).getIdentifier();
					if (!standard.has(name, standard) && !known((AbstractField) field, name)) {
						unknown.add(name);
					}
				}
				return true;
			});
			if (!unknown.isEmpty()) {
				Navigator.getNavigator().getRootNavigator().getMessages().add("formula error: unknown " + String.join(", ", unknown) + " in " + formula);
				return false;
			}
			return true;
		}
		catch (EvaluatorException e) {
			Navigator.getNavigator().getRootNavigator().getMessages().add("formula error: " + e.details() + " in " + formula);
			return false;
		}
		finally {
			Context.exit();
		}
	}

	private boolean known(AbstractField field, String name) {
		if (getDocument() != null && getDocument().getAbstractFieldByName(name) != null) {
			return true;
		}
		for (Widget widget : field.getWidgets()) {
			if (widget instanceof FormulaEditorField && ((FormulaEditorField) widget).getMappingValuesProvider() != null) {
				for (IMappingStructure entry : ((FormulaEditorField) widget).getMappingValuesProvider().getValues()) {
					if (name.equals(entry.getKey())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}

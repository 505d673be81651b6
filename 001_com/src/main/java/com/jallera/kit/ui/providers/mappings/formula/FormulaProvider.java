/*
 * Extends the studio formula provider so that formulas edited through a
 * DatabaseOutputParametersMappingProvider are not validated. The constructor inspects the
 * context's CURRENT_FIELD once and sets validateFormula. readyState then hides the check button,
 * and both validate overloads return true while the flag is false.
 */
package com.jallera.kit.ui.providers.mappings.formula;

import com.galtefen.studio.expressions.fields.FormulaEditorField;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.ui.providers.mappings.DatabaseOutputParametersMappingProvider;

import java.util.Collection;

public class FormulaProvider extends com.galtefen.studio.expressions.providers.FormulaProvider
{
	public static final String	ENTRY_GROUP_NAME= "checkFormulaButtonEntryGroup"; 
	public static final String	BUTTON_NAME		= "checkFormulaButton"; 
	private static final long	serialVersionUID = 7275256383663775654L;
	
	
	/**
	 * Starts true and is cleared only in the constructor; readyState and both validate overloads
	 * read it.
	 */
	protected boolean validateFormula = true;
	/**
	 * @param context the context
	 * @param document the document
	 * @param form the form
	 */
	public FormulaProvider(final INavigateContext context, final AbstractDocument document, final CtlAbstractForm form)
	{
		super(context, document, form);
		// The parameter is assumed to be an AbstractField; a different type throws
		// ClassCastException.
		if (context.getParameterObject("CURRENT_FIELD") != null)
		{
			final Collection<Widget> widgets = ((AbstractField) context.getParameterObject("CURRENT_FIELD")).getWidgets();
			if (CollectionUtils.isNotEmpty(widgets))
			{
				// Only the field's first widget, in iterator order, decides the flag.
				Widget widget = widgets.iterator().next();
				if (widget instanceof FormulaEditorField && ((FormulaEditorField) widget).getMappingValuesProvider() instanceof DatabaseOutputParametersMappingProvider)
				{
					validateFormula = false;
				}
			}
		}
	}
    
	@Override
	public void readyState()
	{
		super.readyState();
		if (!validateFormula)
		{
			// The entry group is fetched through addEntryGroup by name; if it or the button is
			// absent, nothing is hidden.
			final CtlSection.EntryGroup selectiveExecutionEntryGroup = getForm().addEntryGroup(ENTRY_GROUP_NAME, null);
			if (selectiveExecutionEntryGroup != null)
			{	
				CtlSection.Entry checkButton = selectiveExecutionEntryGroup.getEntryByName(BUTTON_NAME);
				if (checkButton != null)
				{
					checkButton.setHidden(true);
				}
			}				
		}
		
	}

  @Override
  public boolean validate(boolean validate, ISection ctlSection)
  {
	  // Returns true without calling the superclass, so no formula check runs for these fields.
	  if (!validateFormula)
	  {
		  return true;
	  }
	  else
	  {
		  return super.validate(validate ,ctlSection);
	  }
  }
  
  @Override
  public boolean validate(boolean validate)
  {
	  // Same rule as the section overload, for callers that validate without a section.
	  if (!validateFormula)
	  {
		  return true;
	  }
	  else
	  {
		  return super.validate(validate);
	  }
  }
}

/*
 * Sums the values of one column across every row of a view, evaluating the view page by page. The
 * view is loaded by protocol URI, and its XML definition feeds a controller built by ViewUtils.
 * The document shown in the current navigation supplies the "iResource" value for the evaluation.
 * Each page's column total comes from ViewUtils.calculateTotal and is added to the running total
 * with ObjectUtils.add.
 */
package com.jallera.kit.functions;

import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.view.domain.View;
import com.jallera.kit.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewColumnCount extends BaseFormulaFunction {

	public Object execute(String viewProtocolUri, String columnName) {
		if (isValidationContext())
			return null;

		try {
			IView view = (IView) getWorkflowModule().getElementByProtocolURI(viewProtocolUri);
			byte[] viewBytes = view.getXmlDefinition();
			InputStream input = new ByteArrayInputStream(viewBytes);
			// The element must be a View implementation, or this cast throws ClassCastException.
			View v = (View) view;

			Map<String, Object> context = new HashMap<String, Object>();
			// Requires the current navigation to be a CtlAbstractDocument; the cast fails
			// otherwise.
			CoreDocument document = ((CtlAbstractDocument) Navigator.getNavigator().getCurrentNavigation()).getDocument();

			try {
				// A document tied to a workflow instance exposes that instance; any other document
				// exposes its plain resource.
				if (document.getWorkflowInstance() != null) {
					context.put("iResource", getWorkflowModule().getWorkflowInstance(document));
				} else {
					context.put("iResource", getWorkflowModule().getResource(document));
				}
			} catch (WorkflowModuleException e) {
				throw new VDocException(e);
			}

			IViewController controller = ViewUtils.getViewController(getWorkflowModule(), getWorkflowModule().getSysadminContext(), v.getProject(),
					input, context);

			// Pages hold 50 rows, so the start positions run 0, 50, 100 and so on.
			int count = 50;
			int i = 0;
			controller.setCount(count);

			Number total = null;
			List<IResource> list = null;

			// evaluate the view page by page until an empty page is returned
			do {
				controller.setStart(count * i++);

				// The evaluate overload is chosen from the type of the view's scope. The checks
				// run in this order, so a scope that matches more than one type uses the first
				// match.
				if (view.getScope() instanceof IWorkflow) {
					list = (List) controller.evaluate((IWorkflow) view.getScope());
				} else if (view.getScope() instanceof IWorkflowContainer) {
					list = (List) controller.evaluate((IWorkflowContainer) view.getScope());
				} else if (view.getScope() instanceof ICatalog) {
					list = (List) controller.evaluate((ICatalog) view.getScope());
				} else if (view.getScope() instanceof IResourceDefinition) {
					list = (List) controller.evaluate((IResourceDefinition) view.getScope());
				} else if (view.getScope() instanceof ITask) {
					list = (List) controller.evaluate((ITask) view.getScope());
				}
				total = (Number) ObjectUtils.add(total, ViewUtils.calculateTotal(list, columnName));
			} while (!list.isEmpty());
			return total;
		} catch (ModuleException e) {
			throw new SDKException(e);
		}
	}
}

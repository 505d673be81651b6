/*
 * Evaluates a script string in a ScriptContext whose variables describe the view row the formula
 * runs on. It reads the formula context and its item by reflection. It fills a FormContextMap with
 * the user context and platform modules, then adds a resource or workflow values chosen by the
 * item's key. Null is returned in a validation context, when the context or item has another type,
 * and when anything throws.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.FormContextMap;
import com.galtefen.vdp.ui.core.document.ScriptContext;
import com.galtefen.vdp.ui.core.document.StdConverterContext;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItemFormulaContext;
import com.jallera.kit.utils.ReflectUtils;

import java.lang.reflect.Field;

public class ExtendedScriptFunction extends BaseFormulaFunction {

	public Object execute(String script) {

		if(isValidationContext()){

			return null;
		}

		// RECUPERATION ET EXTRACTION DU CONTEXTE
		Field contextField = ReflectUtils.findField(BaseFormulaFunction.class, "context");

		try {

			Object obj = contextField.get(this);

			// Only view item formula contexts carry the row item; any other context gives null.
			if(!(obj instanceof ViewModelItemFormulaContext)){

				return null;
			}

			ViewModelItemFormulaContext context = (ViewModelItemFormulaContext)obj;

			Field itemField = ReflectUtils.findField(ViewModelItemFormulaContext.class, "item");

			Object obj2 = itemField.get(context);

			if(!(obj2 instanceof ViewModelItem)){

				return null;
			}

			ViewModelItem item = (ViewModelItem)obj2;

			FormContextMap fc = new FormContextMap();
			// The common variables go in first; the key-specific variables below are added on top
			// of them.
			buildViewContextMap(fc);

			Object key = item.getKey();

			if(key instanceof ILinkedResource){

				IResource res = (ILinkedResource)key;

				fc.set("iLinkedResource", res);
			}
			else if(key instanceof String && (((String)key).startsWith("uri://") || ((String)key).startsWith("uril://"))){

				IResource res = (IResource)getPortalModule().getElementByProtocolURI((String)key);

				if(res instanceof IStorageResource){

					fc.set("iStorageResource", res);
				}
				else if(res instanceof IWorkflowInstance){

					IWorkflowInstance iWorkflowInstance = (IWorkflowInstance)context.getValue("iWorkflowInstance");
					ITaskInstance iTaskInstance = (ITaskInstance)context.getValue("iTaskInstance");
					IResource iResource = (IResource)context.getValue("iResource");

					fc.set("iWorkflowInstance", iWorkflowInstance);
					fc.set("iTaskInstance", iTaskInstance);
					fc.set("iResource", iResource);
				}
			}

			ScriptContext sctx = new ScriptContext(fc);

			return StdConverterContext.unwrap(sctx.eval(script));
		}
		catch (Throwable e) {

			return null;
		}
	}

	/**
	 * Injection du contexte fonctionnel
	 *
	 * @param fc la map de contexte à alimenter
	 */
	public void buildViewContextMap(FormContextMap fc) {

		// Adds six variables: the logged-on user's context, that user, and the workflow,
		// directory, portal and project modules.
		IContext ctx = getWorkflowModule().getLoggedOnUserContext();

		fc.set("iContext", ctx);
		fc.set("iUser", ctx.getUser());
		fc.set("iWorkflowModule", getWorkflowModule());
		fc.set("iDirectoryModule", getDirectoryModule());
		fc.set("iPortalModule", getPortalModule());
		fc.set("iProjectModule", getProjectModule());
	}
}

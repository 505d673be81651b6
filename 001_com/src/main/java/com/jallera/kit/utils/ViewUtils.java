/*
 * Sums a numeric property over resources with optional value filters, and builds view controllers
 * from a view or from its protocol URI. It also runs a controller against a scope container,
 * either once or page by page, and reads the catalog or view name behind a UI view component.
 * Controllers are built through getViewControllerByViewAndContext, which feeds the view's XML
 * definition, the workflow module's sysadmin context and the view's project to a
 * BPMViewController. The evaluation helpers then dispatch on the runtime type of the scope
 * container.
 */
package com.jallera.kit.utils;

import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.core.providers.views.XMLViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.ResourceTableInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.WorkflowTableInputComponent;
import com.galtefen.vdp.view.domain.View;
import com.jallera.kit.sdk.view.controllers.BPMViewController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ViewUtils {


    /**
     * Values for the constraintOperator argument; only AND and OR are tested, so NONE or any other
     * value leaves every resource counted.
     */
    public interface ConstraintOperators {
        public int AND = 8;
        public int OR = 9;

        public int NONE = -1;
    }

    public static Object calculateTotal(List<IResource> resourceLines, String propertyName) {
        return calculateTotalWithConstraints(resourceLines, propertyName, null, ConstraintOperators.NONE);
    }

    /**
     * Sums propertyName over resourceLines, skipping lines that fail the constraints; each map
     * entry names a property and the list of values it may take. With OR a line is kept when any
     * entry matches one of its values; with AND it is kept only when every entry does. E.g. AND
     * with {status=[Open, Pending]} keeps a line whose status is Pending and skips one whose
     * status is Closed.
     */
    public static Object calculateTotalWithConstraints(List<IResource> resourceLines, String propertyName, Map<String, List> constraints, int constraintOperator) {
         if ((resourceLines != null) && (resourceLines.size() != 0)) {
            BigDecimal total = new BigDecimal(0);
            boolean isDoubleProperty = false;
            boolean isIntegerProperty = false;
            boolean isLongProperty = false;
            boolean isBigDecimalProperty = false;
             for (IResource resource : resourceLines) {
                 if (constraints != null && constraints.size() > 0) {
                     // The flag means "skip this line": under OR it starts true and a match clears
                     // it, while under AND each value checked resets it.
                     boolean mustContinue = (constraintOperator == ConstraintOperators.OR); // set to true if we use an OR operator for constraints.
                     for (Map.Entry<String, List> entry : constraints.entrySet()) {
                         List list = entry.getValue();
                         Object resourceValue = resource.getValue(entry.getKey());
                         if (resourceValue instanceof IStorageResource) {
                             // Linked storage resources are compared by their sys_Title value
                             // rather than by the object itself.
                             resourceValue = ((IStorageResource) resourceValue).getValue("sys_Title");
                         }
                         for (Object value : list) {
                             if (constraintOperator == ConstraintOperators.AND) {
                                 mustContinue = (!ObjectUtils.equals(resourceValue, value));
                                 if (!mustContinue) {
                                     break;
                                 }
                             } else if (constraintOperator == ConstraintOperators.OR) {
                                 if (ObjectUtils.equals(resourceValue, value)) {
                                     mustContinue = false;
                                     break;
                                 }
                             }
                         }
                         // Under AND an entry with no matching value ends the check at once,
                         // leaving the skip flag set.
                         if (constraintOperator == ConstraintOperators.AND && mustContinue) {
                             break;
                         }
                     }
                     if (mustContinue)
                         continue;
                 }

                 Object oLineValue = resource.getValue(propertyName);
                 // Values of other types or null add nothing; each supported type is widened to
                 // BigDecimal so mixed types can be summed.
                 BigDecimal bdLineValue = null;
                 if (oLineValue instanceof Float) {
                     bdLineValue = new BigDecimal(((Float) oLineValue).doubleValue());
                 } else if (oLineValue instanceof Double) {
                     bdLineValue = new BigDecimal(((Double) oLineValue).doubleValue());
                     isDoubleProperty = true;
                 } else if (oLineValue instanceof Integer) {
                     bdLineValue = new BigDecimal(((Integer) oLineValue).intValue());
                     isIntegerProperty = true;
                 } else if (oLineValue instanceof Long) {
                     bdLineValue = new BigDecimal(((Long) oLineValue).longValue());
                     isLongProperty = true;
                 } else if (oLineValue instanceof BigDecimal) {
                     bdLineValue = (BigDecimal) oLineValue;
                     isBigDecimalProperty = true;
                 }

                 if (bdLineValue != null) {
                     total = total.add(bdLineValue);
                 }
             }
            // The result type follows the first flag set in this order, not the most common type:
            // a Double anywhere gives a double, else Integer, Long, then BigDecimal; lines holding
            // only Float or unsupported values give a float. E.g. an Integer 2 and a Long 3 return
            // the int 5.
            if (isDoubleProperty)
                return total.doubleValue();
            else if (isIntegerProperty)
                return total.intValue();
            else if (isLongProperty)
                return total.longValue();
            else if (isBigDecimalProperty)
                return total;
            else
                return total.floatValue();
        }
        // no element so the total is 0 (as a float)
        return new Float(0);
    }

    /**
     * Builds a BPM view controller; callerContext may be null.
     */
    public static IViewController getViewController(IModule module, IContext context, IProject project, InputStream inputStream, Map<String, Object> callerContext) {
        return new BPMViewController(module, context, project, inputStream, callerContext);
    }


    /**
     * Evaluates the controller once with its current start and count and returns the first
     * resource, or null when the scope container is none of the four handled types or nothing
     * matches.
     */
    public static IResource evaluateFirst(IViewController viewController, IScopeContainer scopeContainer) {
        Collection<IResource> items = null;

        if (scopeContainer instanceof ICatalog) {
            items = viewController.evaluate((ICatalog) scopeContainer);

        } else if (scopeContainer instanceof IWorkflowContainer) {
            items = viewController.evaluate((IWorkflowContainer) scopeContainer);

        } else if (scopeContainer instanceof IWorkflow) {
            items = viewController.evaluate((IWorkflow) scopeContainer);

        } else if (scopeContainer instanceof IResourceDefinition) {
            items = viewController.evaluate((IResourceDefinition) scopeContainer);
        }

        if (items != null && !items.isEmpty()) {
            // Only the first element in the collection's iteration order is returned; the rest is
            // discarded.
            return items.iterator().next();
        } else {
            return null;
        }
    }


    /**
     * Collects every matching resource by scrolling in pages of 50, with starts 0, 50, 100 and so
     * on. The loop stops only after a page comes back empty, so the last evaluation always returns
     * nothing. The controller's start and count are changed as a side effect.
     */
    public static Collection<IResource> evaluate(IViewController viewController, IScopeContainer scopeContainer) {
        // the returned collection
        Collection<IResource> resources = new ArrayList<IResource>();

        // set the scroll parameters
        int n = 0;
        int step = 50;
        // The count is set once before the loop; only the start changes between pages.
        viewController.setCount(step);
        Collection<IResource> items = null;

        do {
            // set the start from which to begin the evaluation, each scroll
            // will fetch set elements
            int start = step * (n);
            n = n + 1;
            viewController.setStart(start);

            if (scopeContainer instanceof ICatalog) {
                items = viewController.evaluate((ICatalog) scopeContainer);
            } else if (scopeContainer instanceof IWorkflowContainer) {
                items = viewController.evaluate((IWorkflowContainer) scopeContainer);
            } else if (scopeContainer instanceof IWorkflow) {
                items = viewController.evaluate((IWorkflow) scopeContainer);
            } else if (scopeContainer instanceof IResourceDefinition) {
                items = viewController.evaluate((IResourceDefinition) scopeContainer);
            }

            resources.addAll(items);
        } while (!items.isEmpty());
        return resources;
    }

    public static IViewController getViewControllerByProtocolUri(String viewProtocolUri) {
        return getViewControllerByProtocolUriAndContext(viewProtocolUri, null);
    }

    /**
     * Resolves the protocol URI through the workflow module and casts the result to IView; module
     * lookup failures are rethrown as SDKException.
     */
    public static IViewController getViewControllerByProtocolUriAndContext(String viewProtocolUri, Map<String, Object> callerContext) {
        try {
            IWorkflowModule workflowModule = Modules.getWorkflowModule();

            IView view = (IView) workflowModule.getElementByProtocolURI(viewProtocolUri);

            return getViewControllerByViewAndContext(view, callerContext);
        } catch (ModuleException me) {
            throw new SDKException(me);
        }
    }

    public static IViewController getViewControllerByView(IView view) {
        return getViewControllerByViewAndContext(view, null);
    }

    /**
     * Builds the controller from the view's XML definition bytes with the sysadmin context; the
     * cast to the domain View is what supplies the project.
     */
    public static IViewController getViewControllerByViewAndContext(IView view, Map<String, Object> callerContext) {
        IWorkflowModule workflowModule = Modules.getWorkflowModule();
        byte[] viewBytes = view.getXmlDefinition();

        InputStream inputStream = new ByteArrayInputStream(viewBytes);

        View domainView = (View) view;
        IViewController viewController = getViewController(workflowModule, workflowModule.getSysadminContext(), domainView.getProject(), inputStream, callerContext);

        return viewController;
    }

    /**
     * Returns the catalog for XML-view providers (through the view object), resource table inputs
     * (through their document) and workflow table inputs (their target catalog); any other
     * provider, or a missing view object, gives null.
     */
    public static ICatalog getCatalog(CtlAbstractView view) {
        ICatalog catalog = null;
        if (view == null) {
            return null;
        }
        View viewObject = null;
        if (view.getProvider() instanceof XMLViewProvider) {
            XMLViewProvider viewProvider = (XMLViewProvider) view.getProvider();
            if (viewProvider == null) {
                return null;
            }
            viewObject = viewProvider.getViewObject();
            if (viewObject == null)
                return null;
            catalog = viewObject.getCatalog();
            if (catalog == null)
                return null;
        } else if (view.getProvider() instanceof ResourceTableInputComponent) {
            catalog = ((ResourceTableInputComponent) view.getProvider()).getDocument().getCatalog();
        } else if (view.getProvider() instanceof WorkflowTableInputComponent) {
            catalog = ((WorkflowTableInputComponent) view.getProvider()).getTargetCatalog();
        }

        return catalog;
    }

    /**
     * Returns the view definition name for XML-view providers, or the table input's view name. An
     * empty table view name falls back to the property name plus "_View", e.g. "lines_View"; other
     * providers give null.
     */
    public static String getViewName(CtlAbstractView view) {
        String viewName = null;
        if (view == null)
            return null;
        View viewObject = null;
        if (view.getProvider() instanceof XMLViewProvider) {
            XMLViewProvider viewProvider = (XMLViewProvider) view.getProvider();
            if (viewProvider == null) {
                return null;
            }
            viewObject = viewProvider.getViewObject();
            if (viewObject == null)
                return null;
            viewName = viewProvider.getViewDefinition().getName();
        } else if (view.getProvider() instanceof ResourceTableInputComponent) {
            viewName = ((ResourceTableInputComponent) view.getProvider()).getViewName();
            if (StringUtils.isEmpty(viewName)) {
                viewName = ((ResourceTableInputComponent) view.getProvider()).getPropertyName() + "_View";
            }
        } else if (view.getProvider() instanceof WorkflowTableInputComponent) {
            viewName = ((WorkflowTableInputComponent) view.getProvider()).getViewName();
            if (StringUtils.isEmpty(viewName)) {
                viewName = ((WorkflowTableInputComponent) view.getProvider()).getPropertyName() + "_View";
            }
        }

        return viewName;
    }
}

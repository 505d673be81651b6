/*
 * Produces reference strings for resources by extending the platform's reference generator. Most
 * overrides only log their call when debug is set and then delegate to the base class.
 * generateReferenceFragment is the exception: it resolves "field" fragments itself, using a
 * context taken from the UI's logged-on user or, when no UI navigator exists, the sysadmin
 * context. List values are turned into option labels by getListLabel, which can follow a linked
 * resource to find the list.
 */
package com.jallera.kit.extensions.reference;

import com.galtefen.commons.xml.DomWriter;
import com.galtefen.vdoc.core.helpers.VariableFormulaHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.resource.classes.BaseReferenceGenerator;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.workflow.classes.ConnectorsFormulaContext;
import com.jallera.kit.utils.ExpressionUtils;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Reference generator whose "field" fragments may carry one of these attributes:
 * "bookmark" (an expression evaluated on the resource), "formula" (a workflow formula)
 * or "list" (an expression whose value is translated into the label of the matching list option).
 */
public class CustomReferenceGenerator extends BaseReferenceGenerator {
    public static final String ATTRIBUTE_FORMULA = "formula";
    public static final String ATTRIBUTE_BOOKMARK = "bookmark";
    public static final String ATTRIBUTE_LIST = "list";
    private static final Logger LOG = Logger.getLogger(CustomReferenceGenerator.class);
    /**
     * Only when this flag is true do the overrides log each call, at error level, before
     * delegating.
     */
    protected boolean debug = false;

    /**
     * Called at the creation of the reference generator.
     *
     * @param resource
     *            The current resource.
     * @param config
     *            The reference format element.
     */
    @Override
    public void init(IResource resource, Element config) {
        super.init(resource, config);
        if (debug) {
            LOG.error("method : CustomReferenceGenerator.init");
        }

    }

    /**
     * returns a chrono for the given chrono
     *
     * @param resourceId
     *            The chrono value.
     */

    @Override
    public long generateChrono(long resourceId) {
        if (debug) {
            LOG.error("method : CustomReferenceGenerator.generateChrono chrono " + String.valueOf(resourceId));
        }
        return super.generateChrono(resourceId);
    }

    @Override
    public String generateKey(String keyId) {
        if (debug) {
            LOG.error("method : CustomReferenceGenerator.init generateKey value" + keyId);
        }

        return super.generateKey(keyId);

    }

    @Override
    public String generateReference(String key) {
        if (debug) {
            LOG.error("method : CustomReferenceGenerator.init value" + key);
        }
        return super.generateReference(key);
    }

    @Override
    public String generateReferenceFragment(Element fragment, String chrono) {
        if (debug) {
            try {
                // A failure to serialize the fragment is swallowed, so debug logging can never
                // stop reference generation.
                LOG.error("method : CustomReferenceGenerator.generateReferenceFragment fragmentElement" + DomWriter.stdWriteToString(fragment, true) + " value " + chrono);
            } catch (Exception e) {
                // nothing
            }
        }

        // Only "field" elements are handled here. The attributes are tested in the order bookmark,
        // formula, list, so a fragment carrying both bookmark and formula uses bookmark alone. If
        // the first attribute found is empty, the others are not tried and control falls through
        // to the base class.
        if ((fragment != null) && StringUtils.equals("field", fragment.getNodeName())) {
            if (fragment.hasAttribute(ATTRIBUTE_BOOKMARK)) {
                final IContext context = getContext();
                final String expression = fragment.getAttribute(ATTRIBUTE_BOOKMARK);
                if (StringUtils.isNotEmpty(expression)) {
                    return ExpressionUtils.evaluate(expression, context, getResource(), context.getLanguage());
                }
            } else if (fragment.hasAttribute(ATTRIBUTE_FORMULA)) {
                final IContext context = getContext();
                final String expression = fragment.getAttribute(ATTRIBUTE_FORMULA);
                if (StringUtils.isNotEmpty(expression)) {
                    // The formula context is built from the context user, that user's language and
                    // the workflow module configuration.
                    final ConnectorsFormulaContext formulaContext = new ConnectorsFormulaContext(context.getUser(), getResource(),
                            Modules.getWorkflowModule().getConfiguration(), null, context, null, context.getUser().getLanguage());
                    IFormatService formatService = null;
                    // The user's format service is available only inside a UI navigator; otherwise
                    // null is passed to the formula evaluation.
                    if ((Navigator.getNavigator() != null) && (Navigator.getNavigator().getRootNavigator() != null)) {
                        formatService = Navigator.getNavigator().getRootNavigator().getUserFormat();
                    }
                    return VariableFormulaHelper.evaluateVariable(expression, formulaContext, formatService, false);
                }
            } else if (fragment.hasAttribute(ATTRIBUTE_LIST)) {
                final IContext context = getContext();
                final String ptyListName = fragment.getAttribute(ATTRIBUTE_LIST);
                if (StringUtils.isNotEmpty(ptyListName)) {
                    // The attribute is evaluated to obtain the selected key. Its raw text is then
                    // reused by getListLabel to locate the list that holds the matching option.
                    final String listKey = ExpressionUtils.evaluate(ptyListName, context, getResource(), context.getLanguage());
                    return getListLabel(ptyListName, listKey);
                }
            }
        }

        return super.generateReferenceFragment(fragment, chrono);
    }

    @Override
    public boolean isFormatValid(boolean isValid) {
        if (debug) {
            LOG.error("method : CustomReferenceGenerator.isFormatValid isFormatValid" + isValid);
        }
        return super.isFormatValid(isValid);
    }

    /**
     * Uses the root navigator's logged-on user when a UI session exists, and falls back to the
     * sysadmin context otherwise, for example outside a request.
     */
    private IContext getContext() {
        final IContext context;
        if ((Navigator.getNavigator() != null) && (Navigator.getNavigator().getRootNavigator() != null)) {
            context = Modules.getDirectoryModule().getContext(Navigator.getNavigator().getRootNavigator().getLoggedOnUser());
        } else {
            context = Modules.getDirectoryModule().getSysadminContext();
        }
        return context;
    }

    /**
     * Strips the expression markers, so "${supplier.values.country}" becomes
     * "supplier.values.country". With ".values." present, the text before the first dot names a
     * property holding a linked resource, and the text after the last dot names the list on it.
     * Any other name is read as a list on the current resource itself.
     */
    private String getListLabel(String propertyName, final String listKey) {
        propertyName = StringUtils.replaceAll(propertyName, "${", "");
        propertyName = StringUtils.replaceAll(propertyName, "}", "");
        Collection<? extends IOptionList.IOption> ls = null;
        IResource f = null;
        if (propertyName.indexOf(".values.") > -1) {
            final String propName = propertyName.substring(0, propertyName.indexOf("."));
            final String strList = propertyName.substring(propertyName.lastIndexOf(".") + 1);
            // If the property is null or is not a resource, ls stays null and the key itself is
            // returned.
            if (StringUtils.isNotEmpty(strList) && (getResource().getValue(propName) != null) && (getResource().getValue(propName) instanceof IResource)) {
                f = (IResource) getResource().getValue(propName);
                ls = CollectionUtils.cast(f.getList(strList), IOptionList.IOption.class);
            }
        } else {
            ls = CollectionUtils.cast(getResource().getList(propertyName), IOptionList.IOption.class);
        }
        if ((ls != null) && CollectionUtils.isNotEmpty(ls)) {
            for (final IOptionList.IOption option : ls) {
                // Keys are compared ignoring case, after casting the option key to String.
                if (StringUtils.equalsIgnoreCase((String) option.getKey(), listKey)) {
                    return option.getText();
                }
            }
        }
        // When there is no list, the list is empty or no option matches, the evaluated key is
        // returned unchanged as the label.
        return listKey;
    }

}

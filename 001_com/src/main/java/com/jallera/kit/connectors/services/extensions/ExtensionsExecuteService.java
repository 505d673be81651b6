/*
 * Generic service connector that hands execution to a class whose name is stored in its service
 * definition. It first checks that the name is non-empty and that the class can be loaded. It then
 * resolves the class through SDKExtensionHelper, passing this connector as an
 * ExtensionsExecuteService argument. Finally it fires the "execute" method on it with the original
 * context, event type, event name and custom element, and the integer that event yields becomes
 * this connector's result.
 */
package com.jallera.kit.connectors.services.extensions;

import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.sdk.connectors.BaseServiceConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.connectors.services.base.BaseCustomExecuteServiceConnector;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

public class ExtensionsExecuteService extends BaseServiceConnector<Object> {

    /** Constant <code>serialVersionUID=1L</code> */
    private static final long serialVersionUID = 1L;

    private static Logger LOG = Logger.getLogger(ExtensionsExecuteService.class);

    /** {@inheritDoc} */
    @Override
    public int execute(IContext context, int eventType,
            String eventName, Element customElement) throws Exception {

        // Key matches ExtensionsExecuteServiceEditor.FIELD_INPUT_CLASS_NAME.
        String className = (String) getServiceDefinition().getValue("fieldInputClassName");

        // Sits outside the try blocks, so a null or empty name surfaces as Validate's
        // IllegalArgumentException rather than an SDKException.
        Validate.notEmpty(className, "The 'className' argument should not be null.");

        try {
            // The loaded class is discarded; this only turns an unknown name into a readable
            // SDKException before extension lookup.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new SDKException("Unable to find '" + className + "' class.");
        }

        try {

            Collection<String> extensionNames = new ArrayList<String>();
            extensionNames.add(className);

            Collection<String> customExecuteServiceExtensions = CollectionUtils.cast(SDKExtensionHelper.getExtensionClasses(
                    extensionNames, new Class<?>[] {ExtensionsExecuteService.class}, new Object[] {this}), String.class);

            if (CollectionUtils.isNotEmpty(customExecuteServiceExtensions)) {
                // The argument types must match the abstract execute signature of
                // BaseCustomExecuteServiceConnector, or the method will not be found.
                return SDKExtensionHelper.fireIntegerEvent(
                        customExecuteServiceExtensions,
                        BaseCustomExecuteServiceConnector.METHOD_EXECUTE,
                        new Class<?>[] {IContext.class, int.class, String.class, Element.class},
                        new Object[] {context, eventType, eventName, customElement});
            }

            // If the helper resolves no extension, nothing is run and 0 is returned.
            return 0;

        } catch (Exception e) {
            // Errors from resolving or running the extension, including those thrown by its
            // execute, are wrapped in SDKException.
            throw new SDKException(e);
        }
    }
}

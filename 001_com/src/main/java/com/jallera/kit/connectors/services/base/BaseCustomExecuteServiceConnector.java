package com.jallera.kit.connectors.services.base;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IServiceDefinition;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IProjectModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IConnectorParentContextSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.jallera.kit.connectors.services.extensions.ExtensionsExecuteService;
import com.jallera.kit.utils.ReflectUtils;

import java.lang.reflect.Method;

import org.w3c.dom.Element;

/**
 * <p>
 * <b>Objet</b> : Base des connecteurs d'exécution personnalisés, appelés par {@link ExtensionsExecuteService}.
 * Dans votre connecteur, vous devez implémenter la méthode suivante :
 * 
 * <pre>
 * public int execute(IContext context, int eventType, String eventName, Element customElement) throws Exception
 * </pre>
 */
public abstract class BaseCustomExecuteServiceConnector {

    /**
     * Custom connectors are loaded by name and run by ExtensionsExecuteService. They reach the
     * calling connector's state only through the proxy methods below.
     */
    private static final Logger LOG = Logger.getLogger(BaseCustomExecuteServiceConnector.class);

    /**
     * Nom de la méthode {@link #execute(IContext, int, String, Element)}.
     */
    public static final String METHOD_EXECUTE = "execute";

    /**
     * Connector de service appelant.
     */
    private ExtensionsExecuteService customExecuteServiceConnector;

    /**
     * Initialisation. Peut être redéfinie.
     */
    public void init() {
    }

    /**
     * Initialisation avec le connecteur appelant.
     * @param customExecuteServiceConnector {@link ExtensionsExecuteService}
     */
    public final void init(ExtensionsExecuteService customExecuteServiceConnector) {
        // Every proxy below dereferences this reference. Until this method has been called they
        // fail with a NullPointerException, or an SDKException for the reflective ones. Being
        // final, subclasses cannot change this wiring.
        this.customExecuteServiceConnector = customExecuteServiceConnector;
    }

    /**
     * Reprise de la méthode {@link ExtensionsExecuteService#execute(IContext, int, String, Element)}.
     * @param context
     * @param eventId
     * @param eventName
     * @param customPayload
     * @return
     * @throws Exception
     */
    public abstract int execute(IContext context, int eventId, String eventName, Element customPayload)
            throws Exception;

    /**
     * Porxy vers {@link BaseServiceConnector#getServiceOutputs()}.
     * @return {@link BaseServiceConnector.ServiceOutputs}
     */
    protected final BaseServiceConnector.ServiceOutputs getServiceOutputs() {
        // Direct delegation; the value comes straight from the calling connector.
        return customExecuteServiceConnector.getServiceOutputs();
    }

    /**
     * Proxy vers {@link BaseServiceConnector#getServiceAsynchronousOutputs()}.
     * @return {@link BaseServiceConnector.ServiceAsynchronousOutputs}
     */
    protected final BaseServiceConnector.ServiceAsynchronousOutputs getServiceAsynchronousOutputs() {
        return customExecuteServiceConnector.getServiceAsynchronousOutputs();
    }

    /**
     * Proxy vers {@link BaseServiceConnector#getServiceInputs()}.
     * @return {@link BaseServiceConnector.ServiceInputs}
     */
    protected final BaseServiceConnector.ServiceInputs getServiceInputs() {
        return customExecuteServiceConnector.getServiceInputs();
    }

    /**
     * Proxy vers {@link BaseServiceConnector#getServiceDefinition()}.
     * @return {@link IServiceDefinition}
     */
    protected IServiceDefinition getServiceDefinition() {
        // Unlike the other proxies, this one is not final, so a subclass may supply its own
        // service definition.
        return customExecuteServiceConnector.getServiceDefinition();
    }

    /**
     * Proxy vers {@link BaseServiceConnector#getStaticString(String)}.
     * @param entryID ID du message dans la KB.
     * @return message dans la langue de l'utilisateur.
     */
    protected final String getStaticString(String entryID) {
        return customExecuteServiceConnector.getStaticString(entryID);
    }

    /**
     * Proxy vers {@link BaseServiceConnector#getStaticString(String, String...)}.
     *
     * @param entryID ID du message dans la KB.
     * @param arg paramètres du message dans la KB.
     * @return message dans la langue de l'utilisateur, après remplacement des paramètres.
     */
    protected final String getStaticString(String entryID, String... arg) {
        // The variadic overload fills the knowledge-base message parameters in the order given.
        return customExecuteServiceConnector.getStaticString(entryID, arg);
    }

    /**
     * Proxy vers {@link BaseServiceConnector#getResource()}.
     *
     * @return {@link IResource}
     */
    protected final IResource getResource() {
        return customExecuteServiceConnector.getResource();
    }

    /**
     * Proxy vers {@link BaseServiceConnector#addParameter(String, Object)}.
     * @param parameterName
     * @param parameterValue
     */
    protected final void addParameter(String parameterName, Object parameterValue) {
        customExecuteServiceConnector.addParameter(parameterName, parameterValue);
    }

    /**
     * Proxy vers {@link BaseServiceConnector#getParameter(String)}.
     * @param parameterName
     * @return
     */
    protected final Object getParameter(String parameterName) {
        return customExecuteServiceConnector.getParameter(parameterName);
    }

    /**
     * Appelle de {@link BaseServiceConnector#getPortalModule()}.
     * @return {@link IPortalModule}
     */
    protected final IPortalModule getPortalModule() {
        // This getter and those below call the calling connector by reflection, looking the method
        // up on its runtime class. Any lookup or call failure comes back as an SDKException.
        return (IPortalModule) callMethod(customExecuteServiceConnector, "getPortalModule");
    }

    /**
     * Appelle de {@link BaseServiceConnector#getDirectoryModule()}.
     * @return {@link IDirectoryModule}
     */
    protected final IDirectoryModule getDirectoryModule() {
        return (IDirectoryModule) callMethod(customExecuteServiceConnector, "getDirectoryModule");
    }

    /**
     * Appelle de {@link BaseServiceConnector#getProjectModule()}.
     * @return {@link IProjectModule}
     */
    protected final IProjectModule getProjectModule() {
        return (IProjectModule) callMethod(customExecuteServiceConnector, "getProjectModule");
    }

    /**
     * Appelle de {@link BaseServiceConnector#getWorkflowModule()}.
     * @return {@link IWorkflowModule}
     */
    protected final IWorkflowModule getWorkflowModule() {
        return (IWorkflowModule) callMethod(customExecuteServiceConnector, "getWorkflowModule");
    }

    /**
     * Appelle de {@link BaseServiceConnector#getParentContext()}.
     * @return {@link IConnectorParentContextSupport}
     */
    protected final IConnectorParentContextSupport getParentContext() {
        return (IConnectorParentContextSupport) callMethod(customExecuteServiceConnector, "getParentContext");
    }

    /**
     * Appelle de {@link BaseServiceConnector#getAlternateParentContext()}.
     * @return {@link IConnectorParentContextSupport}
     */
    protected final IConnectorParentContextSupport getAlternateParentContext() {
        return (IConnectorParentContextSupport) callMethod(customExecuteServiceConnector, "getAlternateParentContext");
    }

    /**
     * Appelle de {@link BaseServiceConnector#getLanguage()}.
     * @return {@link String}
     */
    protected final String getLanguage() {
        return (String) callMethod(customExecuteServiceConnector, "getLanguage");
    }

    /**
     * Appelle de {@link BaseServiceConnector#getTableCreation()}.
     * @return {@link ITableCreation}
     */
    protected final ITableCreation getTableCreation() {
        return (ITableCreation) callMethod(customExecuteServiceConnector, "getTableCreation");
    }

    /**
     * Appel d'une méthode sur un objet via la réflexion.
     * @param object
     * @param methodName
     * @return
     */
    private Object callMethod(Object object, String methodName) {
        try {
            // Only a method taking no arguments can be called here. A null object fails on
            // getClass and is wrapped like any other error.
            Method method = ReflectUtils.findMethod(object.getClass(), methodName);
            // An exception thrown inside the target method arrives wrapped in an
            // InvocationTargetException, which is wrapped again in the SDKException.
            return method.invoke(object);
        } catch (Exception e) {
            throw new SDKException(e);
        }
    }
}

/*
 * Builds a process view controller from a view definition read from an input stream, instead of
 * letting the parent class set itself up. The constructor parses the definition, resolves a user,
 * and builds a ProcessViewTransformer from the project, definition, user, module language,
 * extension classes and parameters. It then writes the parent's fields "useInputStream",
 * "requestGenerator" and "natureClass" by reflection. The request generator must be stored before
 * the nature class is chosen, because that choice reads the stored generator back.
 */
package com.jallera.kit.sdk.view.controllers;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.impl.ProcessViewController;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowModule;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.request.ActivityRequestGenerator;
import com.galtefen.vdp.view.request.IRequestGenerator;
import com.galtefen.vdp.view.request.ResourceRequestGenerator;
import com.galtefen.vdp.view.request.TreatmentRequestGenerator;
import com.galtefen.vdp.view.transformer.ProcessViewTransformer;
import com.galtefen.vdp.views.query.Definition;
import com.jallera.kit.utils.ReflectUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

public class BPMViewController extends ProcessViewController {

	/**
	 * The module is handed to the parent first, so getModule() below returns it; it must be a
	 * ProcessWorkflowModule or the later cast throws ClassCastException.
	 */
	public BPMViewController(IModule module, IContext context, IProject project, InputStream inputStream, Map<String, Object> viewParameters) {
		super(module);

        Definition viewDefinition = ViewHelper.unmarshallView(inputStream);

        // Any exception from setting this flag is ignored and construction goes on.
        Field useInputStream = ReflectUtils.findField(this.getClass(), "useInputStream");
        try {
            useInputStream.set(this, true);
        }
        catch (Exception e) {}

        ProcessWorkflowModule processModule = (ProcessWorkflowModule) getModule();
        IUser user = retrieveUserFromContext(processModule, context);

        ProcessViewTransformer transformer = new ProcessViewTransformer(
                (Project) project, viewDefinition, (User) user, processModule.getLanguage(),
                false,
                initializeExtensionClasses(viewDefinition.getExtensionClasses()), viewParameters
        );

        // A failure either writing or reading back the generator is wrapped in SDKException, which
        // aborts construction.
        Field requestGenerator = ReflectUtils.findField(ProcessViewController.class, "requestGenerator");
        IRequestGenerator generator;

        try {
            requestGenerator.set(this, transformer.getRequestGenerator());
            generator = (IRequestGenerator) requestGenerator.get(this);
        }
        catch (Exception ex) {
            throw new SDKException(ex);
        }

        // The nature class follows the generator's type: treatment gives IWorkflowInstance,
        // activity gives ITaskInstance, resource gives IResource. Any other generator leaves the
        // field unchanged, and exceptions from the set are ignored.
        Field natureClass = ReflectUtils.findField(this.getClass(), "natureClass");

        try {
            if (generator instanceof TreatmentRequestGenerator) {
                natureClass.set(this, IWorkflowInstance.class);
            }
            else if (generator instanceof ActivityRequestGenerator) {
                natureClass.set(this, ITaskInstance.class);
            }  
            else if (generator instanceof ResourceRequestGenerator) {
                natureClass.set(this, IResource.class);
            }
        }
        catch (Exception e) {}
	}

    /**
     * Récupérer l'utilisateur dans le contexte.
     * 
     * @param module
     * @param context
     * @return IUser
     */
    private IUser retrieveUserFromContext(IModule module, IContext context) {
        // With a null context, or a context that has no user, the user is looked up by the login
        // "sysadmin" on the module.
        IUser user = null;

        if (context != null)
            user = context.getUser();

        if (user == null)
            user = ((ProcessWorkflowModule)module).getUserByLogin("sysadmin");

        return user;
    }

}

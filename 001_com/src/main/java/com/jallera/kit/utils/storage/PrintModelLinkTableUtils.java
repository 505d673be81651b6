/*
 * Looks up PrintModelLink storage resources that tie a print model to a workflow or workflow
 * container for a language. getPrintModelLinkResources queries the definition resolved by
 * getPrintModelLinkResourceDefinition, first for links naming the workflow, then for
 * container-wide links; the single-result variants take one element of that set. Queries run under
 * the sysadmin context, each method releases the modules it obtained in a finally block, and
 * failures surface as SDKException.
 */
package com.jallera.kit.utils.storage;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.structs.PrintModelLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class PrintModelLinkTableUtils {

	private static final Logger LOG = Logger
			.getLogger(PrintModelLinkTableUtils.class);

	/* NOTE: This method retrieves the PrintModelLink of the workflow of the given resource; it
     * returns only one entry or 'null' if the resource is not a workflow instance or there is no corresponding content. */
	public static PrintModelLink getPrintModelLinkResource(
			IResource resource, String language) {
		// Any other resource type yields null; for an instance the flag is passed as true, so
		// workflow-specific links win over container-wide ones.
		if(resource instanceof IWorkflowInstance){
			return getPrintModelLinkResource(null, ((IWorkflowInstance) resource).getWorkflow(), language, true);
		}
		return null;
	}

	public static PrintModelLink getPrintModelLinkResource(
			IWorkflowContainer workflowContainer, IWorkflow workflow,
			String language, boolean returnFirstPrintModelLinks) {
		Collection<PrintModelLink> modelLinkResources = getPrintModelLinkResources(
				workflowContainer, workflow, language, returnFirstPrintModelLinks);
		// The set is a HashSet, so when several links match, which one comes first is not defined
		// here.
		if (CollectionUtils.isNotEmpty(modelLinkResources)) {
			return modelLinkResources.iterator().next();
		}
		return null;
	}

	public static Collection<PrintModelLink> getPrintModelLinkResources(
			IWorkflowContainer workflowContainer, IWorkflow workflow,
			String language, boolean returnFirstPrintModelLinks) {
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		Collection<IStorageResource> storageResources = new ArrayList<>();
		Set<PrintModelLink> printModelLinks = new HashSet<PrintModelLink>();
		try {
			// The finally still releases the module on this early return; callers must handle null
			// as well as an empty set.
			if (workflow == null && workflowContainer == null) {
				return null;
			}

			IResourceDefinition resourceDefinition = getPrintModelLinkResourceDefinition();
			IContext context = workflowModule.getSysadminContext();
			IViewController viewController = workflowModule.getViewController(context, IResource.class);

			// WorkflowLink (the most refine selector and this kind of
			// link will take precedence!)
			if (workflow != null) {
				viewController.addInConstraint("workflowsLinked", workflow);
				viewController.addEqualsConstraint("language", language);
				storageResources = viewController.evaluate(resourceDefinition);
				if (CollectionUtils.isNotEmpty(storageResources)) {
					for (IStorageResource storageResource : storageResources) {
						PrintModelLink printModelLink = new PrintModelLink(storageResource);
						printModelLinks.add(printModelLink);
					}
				}
				
	    		// NOTE if 'returnFirstPrintModelLinks' is set, only the workflow links are returned when there are any
				if (returnFirstPrintModelLinks && CollectionUtils.isNotEmpty(printModelLinks)) {
					return printModelLinks;
				}
				
				// When only a workflow is given, its own container is searched next, so
				// container-wide links still apply to it.
				if(workflowContainer == null){
					workflowContainer = workflow.getWorkflowContainer();
				}
			}
			
			if(workflowContainer != null){
				// A fresh view controller is taken because the one above still carries the
				// workflow and language constraints, which would otherwise combine with these.
				viewController = workflowModule.getViewController(context, IResource.class);
				viewController.addEqualsConstraint("workflowContainerLinked",workflowContainer);
				// Requiring no linked workflow keeps workflow-specific links out of this step, so
				// it collects only links meant for the whole container.
				viewController.addEqualsConstraint("workflowsLinked",null);
				viewController.addEqualsConstraint("language", language);
				storageResources = viewController.evaluate(resourceDefinition);
				if (CollectionUtils.isNotEmpty(storageResources)) {
					for (IStorageResource storageResource : storageResources) {
						PrintModelLink printModelLink = new PrintModelLink(storageResource);
						printModelLinks.add(printModelLink);
					}
				}
			}

		} catch (Exception ex) {
			// Checked and unchecked errors, including Validate failures from the definition
			// lookup, are rethrown as SDKException.
			throw new SDKException(ex);
		} finally {
			Modules.releaseModule(workflowModule);

		}

		return printModelLinks;
	}

	/**
	 * Resolves the definition anew on every call: the organization named by the portal
	 * configuration key, defaulting to DefaultOrganization, then the vdockitApp project in it, its
	 * DB catalog and the PrintModelLink definition. Each missing piece fails Validate.notNull with
	 * IllegalArgumentException, which the catch rewraps as SDKException.
	 */
	public static IStorageResourceDefinition getPrintModelLinkResourceDefinition() {
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		IDirectoryModule directoryModule = Modules.getDirectoryModule();
		try{
			String organizationName = Modules.getPortalModule().getConfiguration().getStringProperty("vdoc.kit.viewer.conversion.organization.name", "DefaultOrganization");

			IOrganization org = directoryModule.getOrganization(directoryModule.getSysadminContext(), organizationName);
			IProject project = VDocManagers.getProjectManager().getProjectByName("vdockitApp", (Organization)org);
			Validate.notNull(project, "Unable to retrieve the following project: 'vdockitApp'");

			ICatalog catalog = workflowModule.getCatalog(workflowModule.getSysadminContext(), "DB", 4, project);
			Validate.notNull(catalog, "Unable to retrieve the following catalog: 'DB'");

			IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(workflowModule.getSysadminContext(), catalog, "PrintModelLink");
			Validate.notNull(resourceDefinition, "Unable to retrieve the following resource definition: 'PrintModelLink'");

			return (IStorageResourceDefinition) resourceDefinition;
		} catch (Exception ex) {
			throw new SDKException(ex);
		} finally {
			Modules.releaseModule(directoryModule);
			Modules.releaseModule(workflowModule);
		}
	}
}

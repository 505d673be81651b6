package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.Collection;

import org.apache.commons.lang.Validate;

public class StorageResourceUtils {

	private static final Logger LOG = Logger.getLogger(StorageResourceUtils.class);

	/**
	 * Get the first storage resource that contains reference. If more than one
	 * storage resource is found, the first is returned. The search uses equals
	 * operator.
	 * 
	 * @param context                       context to execute the view controller.
	 * @param resourceDefinitionProtocolUri String the definition protocol uri.
	 * @param reference                     String reference, the search string.
	 * @return IStorageResource storage resource.
	 */
	public static IStorageResource getFirstStorageResourceByReference(IContext context,
			String resourceDefinitionProtocolUri, String reference) {
		Collection<? extends IStorageResource> storageResources = getStorageResourcesByReference(context,
				resourceDefinitionProtocolUri, reference);

		if (storageResources == null || storageResources.isEmpty()) {
			return null;
		}

		return storageResources.iterator().next();
	}

	/**
	 * Get the storage resources that contains reference. The search uses equals
	 * operator.
	 * 
	 * @param context                       context to execute the view controller.
	 * @param resourceDefinitionProtocolUri String the definition protocol uri.
	 * @param reference                     String reference, the search string.
	 * @return a list of IStorageResource.
	 */
	public static Collection<? extends IStorageResource> getStorageResourcesByReference(IContext context,
			String resourceDefinitionProtocolUri, String reference) {
		// Get the resource definition.
		IResourceDefinition resourceDefinition;

		try {
			resourceDefinition = (IResourceDefinition) Modules.getWorkflowModule()
					.getElementByProtocolURI(resourceDefinitionProtocolUri);
			Validate.notNull(resourceDefinition, "Unable to retrieve a resource definition from its protocolUri");

			return getStorageResourcesByReference(context, resourceDefinition, reference);
		} catch (ModuleException e) {
			throw new SDKException(e);
		}
	}

	/**
	 * Get the first storage resource that contains reference. If more than one
	 * storage resource is found, the first is returned. The search uses equals
	 * operator.
	 * 
	 * @param context            context to execute the view controller.
	 * @param resourceDefinition IResourceDefinition the definition.
	 * @param reference          String reference, the search string.
	 * @return IStorageResource storage resource.
	 */
	public static IStorageResource getFirstStorageResourceByReference(IContext context,
			IResourceDefinition resourceDefinition, String reference) {
		Collection<? extends IStorageResource> storageResources = getStorageResourcesByReference(context,
				resourceDefinition, reference);

		if (storageResources == null || storageResources.isEmpty()) {
			return null;
		}

		return storageResources.iterator().next();
	}

	/**
	 * Get the storage resources that contains reference. The search uses equals
	 * operator.
	 * 
	 * @param context            context to execute the view controller.
	 * @param resourceDefinition IResourceDefinition the definition.
	 * @param reference          String reference, the search string.
	 * @return a list of IStorageResource.
	 */
	public static Collection<? extends IStorageResource> getStorageResourcesByReference(IContext context,
			IResourceDefinition resourceDefinition, String reference) {

		return CollectionUtils
				.cast(ResourceUtils.getResourcesByReference(context, resourceDefinition, reference),
						IStorageResource.class);
	}

}

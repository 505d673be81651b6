package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.subscription.domain.Subscription;
import com.galtefen.vdp.subscription.domain.SubscriptionRule;

/**
 * Parent and child resource definition utils class.
 */
public class ResourceDefinitionUtils {

	private static final Logger LOG = Logger.getLogger(ResourceDefinitionUtils.class);

	/**
	 * Execute the subscription between parent and child elements.
	 * 
	 * @param parent
	 *            parent element.
	 * @param child
	 *            child element.
	 */
	public static void executeSubscription(IWorkflowInstance parent, IWorkflowInstance child) {
		// Extracting elements resources definitions.
		ResourceDefinition parentResourceDefinition = (ResourceDefinition) parent.getDefinition();
		ResourceDefinition childResourceDefinition = (ResourceDefinition) child.getDefinition();

		if (parentResourceDefinition != null && childResourceDefinition != null) {
			// Iterate all subscriptions according to parent element and the child element.
			for (Subscription subscription : VDPManagers.getSubscriptionManager()
					.getSubscriptionByDefinitions(parentResourceDefinition, childResourceDefinition)) {
				// Iterate all rules of subscription.
				for (SubscriptionRule rule : subscription.getRules()) {
					if (rule.getEvent() == 0) {
						// Get the resource property source.
						Property sourceProperty;
						// Switch for command.
						switch (rule.getCommand()) {
						case 0:
							// Extract the property source from parent.
							sourceProperty = rule.getPropertySource();

							// Verify if was FILE_TYPE.
							if ("file_multiple".equals(sourceProperty.getDisplaySettings())) {
								// Exception for file_multiple property is not supported.
								throw new SDKException("File property can't be copyed!");
							} else if ("file".equals(sourceProperty.getDisplaySettings())) {
								// Exception for file property is not supported.
								throw new SDKException("File property can't be copyed!");
							} else if ("resourcetable".equals(sourceProperty.getDisplaySettings())) {
								// Exception for resource table property is not supported.
								throw new SDKException("File property can't be copyed!");
							} else {
								// Get the value of source.
								Object sourceValue = parent.getValue(sourceProperty.getName());

								// Copy the value to dest.
								child.setValue(rule.getPropertyDestination().getName(), sourceValue);
							}
							break;
						default:
							// No default operation.
							break;
						}
					}
				}
			}
		}
	}

}

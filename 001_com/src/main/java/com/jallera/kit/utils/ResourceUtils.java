package com.jallera.kit.utils;

import com.galtefen.commons.utils.DateUtils;
import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.TableResourceDefinition;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.MapUtils;
import com.galtefen.vdp.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.Validate;

public class ResourceUtils {

	private static final Logger LOG = Logger.getLogger(ResourceUtils.class);

	/**
	 * Get the first resource that contains reference. If more than one resource is
	 * found, the first is returned. The search uses equals condition.
	 * 
	 * @param context                       context to execute the view controller.
	 * @param resourceDefinitionProtocolUri uri of resource definition to search for.
	 * @param reference                     String the search string.
	 * @return IResource resource.
	 */
	public static IResource getFirstResourceByReference(IContext context, String resourceDefinitionProtocolUri,
			String reference) {
		Collection<? extends IResource> resources = getResourcesByReference(context, resourceDefinitionProtocolUri,
				reference);

		if (resources == null || resources.isEmpty()) {
			return null;
		}

		return resources.iterator().next();
	}

	/**
	 * Get the resources that contains reference. The search uses equals condition.
	 * 
	 * @param context                       context to execute the view controller.
	 * @param resourceDefinitionProtocolUri String the definition protocol uri.
	 * @param reference                     String the search string.
	 * @return a list of IResource.
	 */
	public static Collection<? extends IResource> getResourcesByReference(IContext context,
			String resourceDefinitionProtocolUri, String reference) {
		// Get the resource definition.
		IResourceDefinition resourceDefinition;

		try {
			resourceDefinition = (IResourceDefinition) Modules.getWorkflowModule()
					.getElementByProtocolURI(resourceDefinitionProtocolUri);
			Validate.notNull(resourceDefinition, "Unable to retrieve a resource definition from its protocolUri");

			return getResourcesByReference(context, resourceDefinition, reference);
		} catch (ModuleException e) {
			throw new SDKException(e);
		}
	}

	/**
	 * Get the first resource that contains reference. If more than one resource is
	 * found, the first is returned. The search uses equals condition.
	 * 
	 * @param context            context to execute the view controller.
	 * @param resourceDefinition IResourceDefinition the definition.
	 * @param reference          String the search string.
	 * @return IResource resource.
	 */
	public static IResource getFirstResourceByReference(IContext context, IResourceDefinition resourceDefinition,
			String reference) {
		Collection<? extends IResource> resources = getResourcesByReference(context, resourceDefinition, reference);

		if (resources == null || resources.isEmpty()) {
			return null;
		}

		return resources.iterator().next();
	}

	/**
	 * Get the resources that contains reference. The search uses equals condition.
	 * 
	 * @param context            context to execute the view controller.
	 * @param resourceDefinition IResourceDefinition the definition.
	 * @param reference          String the search string.
	 * @return a list of IResource.
	 */
	public static Collection<? extends IResource> getResourcesByReference(IContext context,
			IResourceDefinition resourceDefinition, String reference) {
		return getResourcesByConstraintColumnName(context, resourceDefinition, "sys_Reference", reference);
	}

	/**
	 * Get the resources that contains constraintColumnValue in the specified column
	 * as an definition. The search uses equals condition.
	 * 
	 * @param context               context to execute the view controller.
	 * @param resourceDefinition    IResourceDefinition the definition.
	 * @param constraintColumnName  name of the column.
	 * @param constraintColumnValue value for the column.
	 * @return a list of IResource.
	 * @throws SDKException if the view controller fails.
	 */
	public static Collection<? extends IResource> getResourcesByConstraintColumnName(IContext context,
			IResourceDefinition resourceDefinition, String constraintColumnName, String constraintColumnValue) {
		Validate.notNull(context, "The context argument is null.");
		Validate.notNull(resourceDefinition, "The resourceDefinition argument should not be null!");
		try {
			IViewController viewController = Modules.getWorkflowModule().getViewController(context, IResource.class);

			viewController.addEqualsConstraint(constraintColumnName, constraintColumnValue);
			return CollectionUtils.cast(viewController.evaluate(resourceDefinition), IResource.class);
		} catch (WorkflowModuleException e) {
			throw new SDKException(e);
		}
	}

	/**
	 * This method calculates the total of the resourceLines values.
	 * 
	 * @param resourceLines IResourceLine collection
	 * @param propertyName  line column id
	 * @return collection total
	 */
	public static Object calculateTotal(Collection<?> resourceLines, String propertyName) {
		// Verify if the collection is empty or null.
		if (resourceLines == null || resourceLines.size() == 0) {
			return Float.valueOf(0);
		}

		BigDecimal total = new BigDecimal(0);
		boolean isDoubleProperty = false;
		boolean isIntegerProperty = false;
		boolean isLongProperty = false;
		boolean isBigDecimalProperty = false;

		// Iterate the resource lines.
		for (IResource resource : CollectionUtils.cast(resourceLines, IResource.class)) {
			// Extract the line amount.
			Object oLineValue = resource.getValue(propertyName);
			BigDecimal bdLineValue = null;
			// Verify the line amount type.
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

			// Add the value to total.
			if (bdLineValue != null) {
				total = total.add(bdLineValue);
			}
		}

		if (isDoubleProperty) {
			return Double.valueOf(total.doubleValue());

		} else if (isIntegerProperty) {
			return Integer.valueOf(total.intValue());

		} else if (isLongProperty) {
			return Long.valueOf(total.longValue());

		} else if (isBigDecimalProperty) {
			return total;

		} else {
			return Float.valueOf(total.floatValue());
		}
	}

	/**
	 * This method calculates the average of the resourceLines values.
	 * 
	 * @param resourceLines IResourceLine collection
	 * @param propertyName  line column id
	 * @return the collection average
	 */
	public static Object calculateAverage(Collection<?> resourceLines, String propertyName) {
		// Verify if the collection is empty or null.
		if (resourceLines == null || resourceLines.size() == 0) {
			return Float.valueOf(0);
		}

		// Extract the value total.
		Object total = calculateTotal(resourceLines, propertyName);

		if (total instanceof Double) {
			BigDecimal total2 = new BigDecimal(((Double) total).doubleValue());
			return total2.divide(new BigDecimal(resourceLines.size()), MathContext.DECIMAL128).doubleValue();

		} else if (total instanceof Integer) {
			BigDecimal total2 = new BigDecimal(((Integer) total).intValue());
			return total2.divide(new BigDecimal(resourceLines.size()), MathContext.DECIMAL128).intValue();

		} else if (total instanceof Long) {
			BigDecimal total2 = new BigDecimal(((Long) total).longValue());
			return total2.divide(new BigDecimal(resourceLines.size()), MathContext.DECIMAL128).longValue();

		} else if (total instanceof BigDecimal) {
			return ((BigDecimal) total).divide(new BigDecimal(resourceLines.size()), MathContext.DECIMAL128);

		} else if (total instanceof Float) {
			BigDecimal total2 = new BigDecimal(((Float) total).doubleValue());
			return total2.divide(new BigDecimal(resourceLines.size()), MathContext.DECIMAL128).floatValue();
		} else {
			return Float.valueOf(0);
		}
	}

	/**
	 * This method initializes the resource values from the user agent request
	 * parameters. The parameters must match the property names. Of thousands
	 * separators must not be present on the parameter, and of decimal will be "."
	 * Date values format is read from the catalog configuration, with yyyy-MM-dd
	 * as default.
	 * 
	 * @param workflowModule
	 *            the workflow module used to resolve protocol uris
	 * @param resource
	 *            the resource
	 * @throws ModuleException
	 *             if a protocol uri can't be resolved
	 */
	public static void initResourceValuesFromRequestParameters(IWorkflowModule workflowModule, IResource resource)
			throws ModuleException {
		Validate.notNull(workflowModule, "The workflowModule argument is null.");
		Validate.notNull(resource, "The resource argument is null.");
		Validate.notNull(Navigator.getNavigator(), "The Navigator is null.");

		// get resource definition
		IResourceDefinition workflowDefinition = resource.getDefinition();

		// get date format expected in props file
		String dateFormat = ((ResourceDefinition) resource.getDefinition()).getCatalog().getConfiguration()
				.getStringUserProperty(
						"vdoc.kit.ui.extensions.resource.initResourceValuesFromRequestParameters."
								+ resource.getDefinition().getName());
		if (StringUtils.isEmpty(dateFormat)) {
			dateFormat = "yyyy-MM-dd"; // default date format
		}

		// Get request query string
		String queryString = ((HttpServletRequest) Navigator.getNavigator().getExecutionContext().getRequest()
				.getNativeRequest()).getQueryString();
		Map<String, String> parameters = null;

		if (StringUtils.isNotEmpty(queryString)) { // only parameters allowed
			parameters = HTTPUtils.parseQueryString(queryString);
		}

		// Get request parameters
		if (MapUtils.isNotEmpty(parameters)) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {

				IProperty property = workflowDefinition.getProperty(entry.getKey());
				if (property != null) {
					// if string property
					if (property.getType() == 3 && property.getAdditionalType() == 0) {
						resource.setValue(property.getName(), entry.getValue());
					}
					// if url property
					else if (property.getType() == 3 && property.getAdditionalType() == 1) {
						IProtocolSupport protocolSupport = (IProtocolSupport) workflowModule
								.getElementByProtocolURI(entry.getValue());
						if (protocolSupport != null) {
							resource.setValue(property.getName(), protocolSupport.getProtocolURI());
						}
					}
					// if integer property
					else if (property.getType() == 14) {
						int iInteger = 0;
						try {
							iInteger = Integer.parseInt(entry.getValue());
							resource.setValue(property.getName(), iInteger);
						} catch (Exception e) {
							// ignore
						}
					}
					// if double property
					else if (property.getType() == 13) {
						double dDouble = 0;
						try {
							dDouble = Double.parseDouble(entry.getValue());
							resource.setValue(property.getName(), dDouble);
						} catch (Exception e) {
							// ignore
						}
					}
					// if float property
					else if (property.getType() == 2) {
						float fFloat = 0;
						try {
							fFloat = Float.parseFloat(entry.getValue());
							resource.setValue(property.getName(), fFloat);
						} catch (Exception e) {
							// ignore
						}
					}
					// if amount property
					else if (property.getType() == 16) {
						try {
							BigDecimal bBigDecimal = new BigDecimal(entry.getValue());
							resource.setValue(property.getName(), bBigDecimal);
						} catch (Exception e) {
							// ignore
						}
					}
					// if date property
					else if (property.getType() == 4) {
						try {
							resource.setValue(property.getName(), DateUtils.parseDate(entry.getValue(), dateFormat));
						} catch (Exception e) {
							// ignore
						}
					}
					// if resource, organization unit or user reference property
					else if ((property.getElementType() == 2)
							|| (property.getElementType() == 4)
							|| (property.getElementType() == 5)) {

						if (property.isCollection()) {
							if (StringUtils.isNotEmpty(entry.getValue())) {

								// each label separated by ;. Each label must resolve a protocolUri
								List<String> sProtocolUris = Arrays.asList(entry.getValue().split(";"));
								Collection<IProtocolSupport> protocolUris = new ArrayList<IProtocolSupport>();
								for (String sProtocolUri : sProtocolUris) {
									IProtocolSupport protocolSupport = (IProtocolSupport) workflowModule
											.getElementByProtocolURI(sProtocolUri);
									if (protocolSupport != null) {
										protocolUris.add(protocolSupport);
									}
								}
								if (CollectionUtils.isNotEmpty(protocolUris)) {
									resource.setValue(property.getName(), protocolUris);
								}
							}
						} else {
							IProtocolSupport protocolSupport = (IProtocolSupport) workflowModule
									.getElementByProtocolURI(entry.getValue());
							if (protocolSupport != null) {
								resource.setValue(property.getName(), protocolSupport);
							}
						}
					}
					// if boolean property
					else if (property.getType() == 12) {
						boolean bBoolean = false;
						if (StringUtils.equalsIgnoreCase(entry.getValue(), "true")
								|| StringUtils.equalsIgnoreCase(entry.getValue(), "1")) {
							bBoolean = true;
						}
						resource.setValue(property.getName(), bBoolean);
					}
					// if controlling_value property
					else if (property.getType() == 6) {
						// not supported
					}
					// if dependent_value property
					else if (property.getType() == 7) {
						// not supported
					}
					// element type 1
					else if (property.getElementType() == 1) {
						// not supported
					}
					// if resource property
					else if (property.getType() == 1
							&& ((Property) property).isForeignKey()) {
						IProtocolSupport protocolSupport = (IProtocolSupport) workflowModule
								.getElementByProtocolURI(entry.getValue());
						if (protocolSupport != null) {
							resource.setValue(property.getName(), protocolSupport);
						}
					}
					// if file property
					else if (property.getType() == 15) {
						// not supported
					}
					// if long property
					else if (property.getType() == 1
							&& StringUtils.isEmpty(((Property) property).getForeignClassName())) {
						long lLong = 0;
						try {
							lLong = Long.valueOf(entry.getValue());
							resource.setValue(property.getName(), lLong);
						} catch (Exception e) {
							// ignore
						}
					}
					// if list collection property
					else if (property.getType() == 100
							&& property.getAdditionalType() == 0
							&& !((Property) property).isForeignKey()) {
						// not supported
					}
					// if list collection property (resource)
					else if (property.getType() == 100
							&& property.getAdditionalType() == 0
							&& ((Property) property).isForeignKey()) {
						if (StringUtils.isNotEmpty(entry.getValue())) {
							// each label separated by ;. Each label must be resolve a protocolUri
							List<String> sProtocolUris = Arrays.asList(entry.getValue().split(";"));
							Collection<IProtocolSupport> protocolUris = new ArrayList<IProtocolSupport>();
							for (String sProtocolUri : sProtocolUris) {
								IProtocolSupport protocolSupport = (IProtocolSupport) workflowModule
										.getElementByProtocolURI(sProtocolUri);
								if (protocolSupport != null) {
									protocolUris.add(protocolSupport);
								}
							}
							if (CollectionUtils.isNotEmpty(protocolUris)) {
								resource.setValue(property.getName(), protocolUris);
							}
						}
					}
					// if resource collection property
					else if (property.getType() == 100
							&& property.getForeignResourceDefinition() instanceof TableResourceDefinition) {
						// not supported
					}
				}
			}
		}
	}

}

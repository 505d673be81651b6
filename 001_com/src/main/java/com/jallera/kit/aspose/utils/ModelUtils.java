/*
 * Turns a model definition's DOM children into element beans and reads field values for document
 * generation. fillElements maps each recognized child tag to a bean class and stores the bean
 * under its name, in document order. The getValue overloads then resolve an element name to a
 * formula or field name and read the value either from an IResource through ExpressionUtils or
 * from a history IEvent through Introspector. Each read passes through forceDefaultFormatValue,
 * which applies the element's format, and the getValueExtension overloads wrap this with optional
 * extension hooks and the element's empty-value fallback.
 */
package com.jallera.kit.aspose.utils;

import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.core.utils.Introspector;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory.IEvent;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.DateUtils;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.base.beans.BaseFormatElement;
import com.jallera.kit.aspose.base.beans.IContainerElement;
import com.jallera.kit.aspose.base.beans.IElement;
import com.jallera.kit.aspose.bean.BigDecimal;
import com.jallera.kit.aspose.bean.Date;
import com.jallera.kit.aspose.bean.Group;
import com.jallera.kit.aspose.bean.HistoryDefinition;
import com.jallera.kit.aspose.bean.Localization;
import com.jallera.kit.aspose.bean.Organization;
import com.jallera.kit.aspose.bean.Period;
import com.jallera.kit.aspose.bean.TableDefinition;
import com.jallera.kit.aspose.bean.Text;
import com.jallera.kit.aspose.bean.User;
import com.jallera.kit.aspose.bean.ViewDefinition;
import com.jallera.kit.utils.AsposeUtils;
import com.jallera.kit.utils.ExpressionUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class provides some utils for models.
 */
public class ModelUtils
{
	/**
	 * Marker glyphs: a boolean element whose format contains either one renders true as
	 * BOOLEAN_TRUE_WORD_VALUE and false as BOOLEAN_FALSE_WORD_VALUE.
	 */
	public static final String BOOLEAN_TRUE_WORD_VALUE = "\u2612";
	public static final String BOOLEAN_FALSE_WORD_VALUE = "\u2610";
	private static Logger LOG = Logger.getLogger(ModelUtils.class);

	/**
	 * Fills instances of IElement to listElements after reading appropriate
	 * attributes from definitions (XML).
	 * 
	 * @param definitionsNode
	 *            Node representing Definitions in Host XML file. (DataModel).
	 * @param listElements
	 */
	public static void fillElements(Element definitionsNode, LinkedHashMap<String, IElement> listElements)
	{
		List<Element> elements = ModelUtils.selectChildNodes(definitionsNode);
		int index = 0;
		// A child whose tag matches none of the branches below is skipped and adds nothing to the
		// map.
		for (Element currentElement : elements)
		{
			if (StringUtils.equals(currentElement.getNodeName(), "text"))
			{
				Text text = new Text(currentElement, index);
				// Beans are keyed by getName(), so a later element with the same name replaces the
				// earlier bean, while the LinkedHashMap keeps that key's first insertion position.
				listElements.put(text.getName(), text);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "date"))
			{
				Date date = new Date(currentElement, index);
				listElements.put(date.getName(), date);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "period"))
			{
				Period period = new Period(currentElement, index);
				listElements.put(period.getName(), period);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "boolean"))
			{
				// The bean classes Boolean, Integer, Long, Float and Double are fully qualified
				// because the unqualified names in this file resolve to the java.lang types.
				com.jallera.kit.aspose.bean.Boolean booleanBean = new com.jallera.kit.aspose.bean.Boolean(currentElement, index);
				listElements.put(booleanBean.getName(), booleanBean);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "integer"))
			{
				com.jallera.kit.aspose.bean.Integer integer = new com.jallera.kit.aspose.bean.Integer(currentElement, index);
				listElements.put(integer.getName(), integer);
			}

			else if (StringUtils.equals(currentElement.getNodeName(), "long"))
			{
				com.jallera.kit.aspose.bean.Long longType = new com.jallera.kit.aspose.bean.Long(currentElement, index);
				listElements.put(longType.getName(), longType);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "float"))
			{
				com.jallera.kit.aspose.bean.Float floatType = new com.jallera.kit.aspose.bean.Float(currentElement, index);
				listElements.put(floatType.getName(), floatType);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "double"))
			{
				com.jallera.kit.aspose.bean.Double doubleType = new com.jallera.kit.aspose.bean.Double(currentElement, index);
				listElements.put(doubleType.getName(), doubleType);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "organization"))
			{
				Organization organ = new Organization(currentElement, index);
				listElements.put(organ.getName(), organ);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "localization"))
			{
				Localization local = new Localization(currentElement, index);
				listElements.put(local.getName(), local);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "group"))
			{
				Group group = new Group(currentElement, index);
				listElements.put(group.getName(), group);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "user"))
			{
				User user = new User(currentElement, index);
				listElements.put(user.getName(), user);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "bigdecimal"))
			{
				BigDecimal bigdecimal = new BigDecimal(currentElement, index);
				listElements.put(bigdecimal.getName(), bigdecimal);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "table"))
			{
				TableDefinition tableDefinition = new TableDefinition(currentElement, index);
				listElements.put(tableDefinition.getName(), tableDefinition);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "view"))
			{
				ViewDefinition viewDefinition = new ViewDefinition(currentElement, index);
				listElements.put(viewDefinition.getName(), viewDefinition);
			}
			else if (StringUtils.equals(currentElement.getNodeName(), "history"))
			{
				HistoryDefinition historyDefinition = new HistoryDefinition(currentElement, index);
				listElements.put(historyDefinition.getName(), historyDefinition);
			}
			// The index advances for every child element, recognized or not, so it is the child's
			// position among all element siblings: for children text, foo, date, the date bean
			// gets index 2.
			index++;
		}
	}

	/**
	 * Returns all child nodes (of type - Element) from given parentNode. Nodes
	 * are in same order as in given Node.
	 * 
	 * @param parentNode
	 * @return list of Element representing child nodes.
	 */
	public static List<Element> selectChildNodes(Node parentNode)
	{
		// Only direct children of node type ELEMENT_NODE are collected; text, comment and other
		// nodes are skipped, and a null parent yields an empty list.
		List<Element> list = new ArrayList<Element>();
		try
		{
			if (parentNode != null)
			{
				for (Node l_node = parentNode.getFirstChild(); l_node != null; l_node = l_node.getNextSibling())
				{
					if (l_node.getNodeType() == Node.ELEMENT_NODE)
					{
						list.add((Element) l_node);
					}
				}
			}

		}
		catch (Exception e)
		{
			// A failure while walking the children is logged and the elements gathered so far are
			// returned, so callers never receive null.
			ModelUtils.LOG.error(e.toString());
		}
		return list;
	}

	/**
	 * Returns value of field represented by valuationName. If extensions are
	 * given, they decide whether the value is evaluated and may replace the
	 * evaluated value.
	 * 
	 * @param workflowModule
	 * @param context
	 * @param containerElement
	 * @param definitionValuationExtensions
	 * @param resource
	 * @param valuationName
	 * @return
	 */
	public static Object getValueExtension(IWorkflowModule workflowModule, IContext context, IContainerElement containerElement,
			Collection<String> definitionValuationExtensions, IResource resource, String valuationName)
	{
		Object oValue = null;
		boolean evaluateValue = true;
		// With no extensions the value is always evaluated; otherwise the evaluateValue result,
		// fired with the resource and name, decides.
		if (CollectionUtils.isNotEmpty(definitionValuationExtensions))
		{
			evaluateValue = SDKExtensionHelper.fireBooleanEvent(definitionValuationExtensions, "evaluateValue", new Class[] { IResource.class, String.class }, new Object[] {
					resource, valuationName });
		}
		// if classic
		if (evaluateValue)
		{
			oValue = ModelUtils.getValue(context, workflowModule, resource, containerElement, valuationName);
			if (CollectionUtils.isNotEmpty(definitionValuationExtensions))
			{
				// The extensions receive the evaluated value, and the object they return replaces
				// it.
				oValue = SDKExtensionHelper.fireObjectEvent(definitionValuationExtensions, "innerGetEvaluateValue", new Class[] { IResource.class, String.class, Object.class },
						new Object[] { resource, valuationName, oValue });
			}
			// The empty-value fallback is applied only on this path; when the extensions veto
			// evaluation, null is returned without that fallback.
			return forceEmptyValue(oValue, containerElement, valuationName);
		}
		else
		{
			return oValue;
		}
	}

	/**
	 * Takes value from instance of IResource by given field name
	 * (valuationName). Valuation name translated to IElement (from
	 * containerElement), if its empty or null field name stay the same.
	 * 
	 * @param context
	 * @param workflowModule
	 * @param resource
	 * @param containerElement
	 *            container element to obtain IElement from.(DataModelDefinition
	 *            or ViewDefinition)
	 * @param valuationName
	 * @return normally Object represent value from IResource.
	 */
	public static Object getValue(IContext context, IWorkflowModule workflowModule, IResource resource, IContainerElement containerElement, String valuationName)
	{
		Object oValuationValue = null;
		String fieldName = valuationName;
		IElement element = null;
		if (containerElement != null)
		{
			// valuationName is treated as an element name; when no element matches or no container
			// is given, it is used directly as the expression and element stays null.
			element = containerElement.getElements().get(fieldName);
			if (element != null)
			{
				// A non-empty formula takes precedence over the element's field name.
				if (StringUtils.isNotEmpty(element.getFormula()))
				{
					try
					{
						// Before a formula is evaluated, the resource is replaced by the object
						// the module returns for its protocol URI; if that lookup throws
						// ModuleException, the error is logged and the original resource is kept.
						resource = (IResource) workflowModule.getElementByProtocolURI(resource.getProtocolURI(true));
					}
					catch (ModuleException e)
					{
						ModelUtils.LOG.error("getValue() error can not reload the resource from the protocolUri : " + resource.getProtocolURI(true));
					}
					fieldName = element.getFormula();
				}
				else
				{
					fieldName = element.getFieldName();
				}
			}
		}
		oValuationValue = ExpressionUtils.getValue(fieldName, context, resource);
		// Formatting uses the element found above, so a name with no element gets only string
		// fixing, with no date, number or boolean formatting.
		oValuationValue = forceDefaultFormatValue(workflowModule, oValuationValue, element);
		return oValuationValue;
	}

	/**
	 * Returns value of field represented by valuationName. If extensions are
	 * given, they decide whether the value is evaluated and may replace the
	 * evaluated value.
	 * 
	 * @param workflowModule
	 * @param context
	 * @param containerElement
	 * @param definitionValuationExtensions
	 * @param event
	 * @param valuationName
	 * @return
	 */
	public static Object getValueExtension(IWorkflowModule workflowModule, IContext context, IContainerElement containerElement,
			Collection<String> definitionValuationExtensions, IEvent event, String valuationName)
	{
		Object oValue = null;
		boolean evaluateValue = true;
		if (CollectionUtils.isNotEmpty(definitionValuationExtensions))
		{
			evaluateValue = SDKExtensionHelper.fireBooleanEvent(definitionValuationExtensions, "evaluateValue", new Class[] { IEvent.class, String.class }, new Object[] { event,
					valuationName });
		}
		// if classic
		if (evaluateValue)
		{
			// This overload takes the module and context first, then the container, event and
			// name, in a different order from the resource overload.
			oValue = getValue(workflowModule, context, containerElement, event, valuationName);
			if (CollectionUtils.isNotEmpty(definitionValuationExtensions))
			{
				oValue = SDKExtensionHelper.fireObjectEvent(definitionValuationExtensions, "innerGetEvaluateValue", new Class[] { IEvent.class, String.class, Object.class },
						new Object[] { event, valuationName, oValue });
			}
			return forceEmptyValue(oValue, containerElement, valuationName);
		}
		else
		{
			return oValue;
		}

	}

	/**
	 * Takes value from event by given field name (valuationName). Method checks
	 * if supplied field name (valuationName) is element name. If it is than it
	 * reads field name from it. Automatically sets value to fixed string.
	 * 
	 * @param event
	 * @param containerElement
	 *            container element to obtain IElement from.(HistoryDefinition
	 *            or TableDefinition)
	 * @param valuationName
	 *            (element name or null)
	 * @return normally object representing value from Event.
	 */
	public static Object getValue(IWorkflowModule workflowModule , IContext context, IContainerElement containerElement, IEvent event, String valuationName)
	{
		Object oValuationValue = null;
		String fieldName = valuationName;
		IElement element = null;
		if (containerElement != null)
		{
			element = containerElement.getElements().get(fieldName);
			if (element != null)
			{
				// Unlike the resource variant, formulas are ignored here; only the element's field
				// name is used as the property to read.
				fieldName = element.getFieldName();
			}
		}
		// The property is read from the event by name through Introspector, with no module lookup
		// or resource reload.
		oValuationValue = Introspector.getProperty(event, fieldName, null);
		oValuationValue = forceDefaultFormatValue(workflowModule, oValuationValue, element);
		return oValuationValue;
	}

	/**
	 * Converts a raw value into its display form according to the element's bean type and format;
	 * null values and unmatched cases are returned unchanged, so the result may be a String or the
	 * original object.
	 */
	private static Object forceDefaultFormatValue(IWorkflowModule workflowModule, Object value, IElement element)
	{
		Object returnObject = value;
		if (value != null)
		{
			if (value instanceof String)
			{
				// Strings are always passed through AsposeUtils.fixStringValue, whatever the
				// element.
				returnObject = AsposeUtils.fixStringValue((String) value);
			}
			else if (value instanceof java.util.Date)
			{
				// Date here is the bean class, so java.util.Date must be qualified; a date without
				// a Date bean, or with an empty format, is returned as the Date object itself.
				if (element != null && element instanceof Date)
				{
					String sFormat = ((Date) element).getFormat();
					if (StringUtils.isNotEmpty(sFormat))
					{
						returnObject = DateUtils.dateToString((java.util.Date) value, sFormat);
					}
				}
			}
			else if (value instanceof com.galtefen.vdoc.sdk.structs.Period)
			{
				if (element != null && element instanceof com.jallera.kit.aspose.bean.Period)
				{
					String sFormat = ((com.jallera.kit.aspose.bean.Period) element).getFormat();
					if (StringUtils.isNotEmpty(sFormat))
					{
						java.util.Date startDate = ((com.galtefen.vdoc.sdk.structs.Period) value).getStartDate();
						java.util.Date endDate = ((com.galtefen.vdoc.sdk.structs.Period) value).getEndDate();
						String formattedStartDate = DateUtils.dateToString(startDate, sFormat);
						String formattedEndDate = DateUtils.dateToString(endDate, sFormat);
						// The result is the from-label, a space, the start date, a space, the
						// to-label, a space and the end date, with both labels taken from the
						// module's static strings.
						returnObject = workflowModule.getStaticString("LG_DATE_PERIOD_FROM") + " " + formattedStartDate + " "
								+ workflowModule.getStaticString("LG_DATE_PERIOD_TO") + " " + formattedEndDate;
					}
				}
			}
			else if (value instanceof Number)
			{
				// Any BaseFormatElement subtype qualifies, not only the numeric beans; e.g. format
				// "#,##0.00" turns 1234.5 into "1,234.50" under an English default locale.
				if (element != null && element instanceof BaseFormatElement)
				{
					String sFormat = ((BaseFormatElement) element).getFormat();
					if (StringUtils.isNotEmpty(sFormat))
					{
						DecimalFormat decimalFormat = new DecimalFormat(sFormat);
						returnObject = decimalFormat.format(value);
					}
				}
			}
			else if (value instanceof Boolean)
			{
				String sFormat = "";
				if (element != null && element instanceof com.jallera.kit.aspose.bean.Boolean)
				{
					sFormat = ((com.jallera.kit.aspose.bean.Boolean) element).getFormat();
					if (StringUtils.isNotEmpty(sFormat))
					{
						// Unqualified Boolean here is java.lang.Boolean. A non-empty format
						// without either marker leaves the Boolean object unchanged; with one,
						// false yields BOOLEAN_FALSE_WORD_VALUE even if the format holds only the
						// true marker.
						if (StringUtils.contains(sFormat, BOOLEAN_TRUE_WORD_VALUE) || StringUtils.contains(sFormat, BOOLEAN_FALSE_WORD_VALUE))
						{
							returnObject = ((Boolean) value).booleanValue() ? BOOLEAN_TRUE_WORD_VALUE : BOOLEAN_FALSE_WORD_VALUE;
						}
					}
				}

			}
		}
		return returnObject;
	}

	/**
	 * Replaces only a null value, looking the element up by its element name; an empty string or
	 * any other value is kept, and the configured empty value passes through fixStringValue like
	 * other strings.
	 */
	private static Object forceEmptyValue(Object value, IContainerElement containerElement, String valuationName)
	{
		Object returnObject = value;
		if (value == null && containerElement != null)
		{
			IElement element = containerElement.getElements().get(valuationName);
			if (element != null && StringUtils.isNotEmpty(element.getEmptyValue()))
			{
				returnObject = AsposeUtils.fixStringValue(element.getEmptyValue());
			}
		}
		return returnObject;
	}

}

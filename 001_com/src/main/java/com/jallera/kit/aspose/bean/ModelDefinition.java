/*
 * Holds a parsed model root: the constructor loads each recognized child of the root DOM element
 * into a name-keyed map through ModelUtils.fillElements, and also reads the "extension" attribute
 * and the "custom" child. Lookups then resolve element names to beans or to their configured field
 * names. With a null root all three fields stay null, so getElements returns null while getElement
 * and getFieldName fall back without failing.
 */
package com.jallera.kit.aspose.bean;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.XMLUtil;
import com.jallera.kit.aspose.base.beans.IContainerElement;
import com.jallera.kit.aspose.base.beans.IElement;
import com.jallera.kit.aspose.utils.ModelUtils;

import java.util.LinkedHashMap;

import org.w3c.dom.Element;

/**
 * Bean represents Root model configuration. (Model, DocumentModel)
 */
public class ModelDefinition implements IContainerElement
{
	private static Logger LOG = Logger.getLogger(ModelDefinition.class);

	private static final long serialVersionUID = 2226451580770044295L;

	public static final String ELEMENT_CUSTOM = "custom";
	public static final String ATTRIBUTE_EXTENSION = "extension";

	/**
	 * Hash of all contained elements.
	 */
	protected LinkedHashMap<String, IElement> elements;
	protected String extension;
	protected Element customElement;

	/**
	 * Constructor receiving root DOM element as a parameter.
	 * 
	 * @param rootElement
	 */
	public ModelDefinition(Element rootElement)
	{
		if (rootElement != null)
		{
			this.elements = new LinkedHashMap<String, IElement>();
			ModelUtils.fillElements(rootElement, this.elements);
			this.extension = rootElement.getAttribute(ATTRIBUTE_EXTENSION);
			this.customElement = XMLUtil.selectChildElement(rootElement, new String[] { ELEMENT_CUSTOM });
		}

	}

	public IElement getElement(String name)
	{
		return elements != null ? elements.get(name) : null;
	}

	/**
	 * Falls back to the given name when it is empty, unknown, or its element has an empty field
	 * name; e.g. "amount" mapped to field "fldAmount" yields "fldAmount", while an unknown "x"
	 * yields "x".
	 */
	@Override
	public String getFieldName(String name)
	{
		String fieldName = name;
		if (elements != null && StringUtils.isNotEmpty(name))
		{
			IElement element = elements.get(name);
			if (element != null && StringUtils.isNotEmpty(element.getFieldName()))
			{
				fieldName = element.getFieldName();
			}
		}

		return fieldName;
	}

	@Override
	public Element getCustomElement()
	{
		return customElement;
	}

	@Override
	public String getExtension()
	{
		return extension;
	}

	@Override
	public LinkedHashMap<String, IElement> getElements()
	{
		return elements;
	}
}

/*
 * Converts workflow resources to XML bytes and back. Writing collects each GenericResource field's
 * name and value into a map and lets CustomScreenUtils export it under a "resource" element,
 * either as the document root or as a child of a "resources" root for collections. Reading parses
 * the bytes, imports each "resource" element back into a map and copies the entries into a new
 * generic resource from the workflow module. toResource pairs with the single-resource toBytes,
 * and toResources with the collection toBytes.
 */
package com.jallera.kit.utils;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.connector.classes.CustomScreenUtils;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.impl.GenericResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.ui.core.document.GenericDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ConverterUtils - Convert Vdoc type to byte[].
 */
public class ConverterUtils {
  // ==========================================================================
  // Fields
  // ==========================================================================
  
  private static final Logger LOG = Logger.getLogger(ConverterUtils.class);
  
  // ==========================================================================
  // Public methods
  // ==========================================================================
  public final static IResource toResource(byte[] value) {
    if (value != null && value.length > 0) {
      // Read fields from byte array
      Document document = DomReader.stdRead(value);
      // The root element itself is read as the resource, matching the layout written by
      // toBytes(IResource).
      return readResource(document.getDocumentElement());
    }
    
    return null;
  }
  
  /**
   * Never returns null. Null or empty input, or input with no readable resources, gives an empty
   * list.
   */
  public final static Collection<IResource> toResources(byte[] value) {
    Collection<IResource> arrResources = new ArrayList<IResource>();
    
    if (value != null && value.length > 0) {
      // Read fields from byte array
      Document document = DomReader.stdRead(value);
      Element resourcesElement = document.getDocumentElement();
      // Only direct "resource" children of the root are read; deeper elements are ignored.
      List<Element> resourceElements = XMLUtils.selectChildNodes(resourcesElement, "resource");
      
      for (Element resourceElement : resourceElements) {
        IResource resource = readResource(resourceElement);
        // Elements that import no values produce null and are left out, so the result can be
        // shorter than the element count.
        if (resource != null) {
          arrResources.add(resource);
        }
      }

    }
    return arrResources;
  }
  
  public final static byte[] toBytes(IResource resource) {
    // Any resource that is not a GenericResource, like null, yields null rather than bytes.
    if (resource != null && resource instanceof GenericResource) {
      try {
        // Transform the fields into a byte array
        Document document = DomHelper.newDocument();
        Element resourceElement = DomHelper.addElement(document, "resource");
        
        writeElement(resource, resourceElement);
        return DomHelper.getBytes(document);
      }
      catch (Exception e) {
        throw new SDKException("Cannot serialize input fields", e);
      }
    }

    return null;
  }
  
  /**
   * A null or empty collection returns null, not an empty "resources" document, while toResources
   * turns null back into an empty list.
   */
  public final static byte[] toBytes(Collection<IResource> resources) {
    if (resources != null && !resources.isEmpty()) {
      try {
        // Transform the fields into a byte array
        Document document = DomHelper.newDocument();
        DomHelper.addElement(document, "resources");

        for (IResource resource : resources) {
          Element resourceElement = DomHelper.addElement(document.getDocumentElement(), "resource");
          // writeElement casts each element to GenericResource. A ClassCastException from a
          // different type is caught below and rethrown as SDKException.
          writeElement(resource, resourceElement);
        }

        return DomHelper.getBytes(document);
      }
      catch (Exception e) {
        throw new SDKException("Cannot serialize input fields", e);
      }
    }

    return null;
  }
  
  /**
   * Returns null when the element imports no values. A failure to create the resource is rethrown
   * as SDKException.
   */
  public static IResource readResource(Element resourceElement) {
    Map<String, Object> map = CustomScreenUtils.importValuesToXml(resourceElement);
    if (map != null && !map.isEmpty()) {
      try {
        IResource resource = Modules.getWorkflowModule().createGenericResource();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
          resource.setValue(entry.getKey(), entry.getValue());
        }

        return resource;
      }
      catch (WorkflowModuleException e) {
        throw new SDKException(e);
      }
    }

    return null;
  }

  public static void writeElement(IResource resource, Element resourceElement) {
    // Collect the field values of the resource
    Map<String, Object> map = new HashMap<String, Object>();
    // Precondition: the resource must be a GenericResource, as its fields are read from the
    // underlying document.
    GenericDocument genericDocument = ((GenericResource) resource).getDocument();
    Collection<AbstractField> fields = genericDocument.getFields();

    for (AbstractField field : fields) {
      // Fields that share a name overwrite each other in the map, so only the last one's value is
      // exported.
      map.put(field.getName(), field.getValue());
    }
    
    // Save the values in the Element
    CustomScreenUtils.exportValuesToXml(resourceElement, map);
  }
}

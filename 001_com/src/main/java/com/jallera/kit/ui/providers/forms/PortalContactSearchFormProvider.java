/*
 * Builds a contact search form from an XML "form" definition, looked up in the user extended
 * resource definition under a name taken from the navigation context. prepareData runs initForm,
 * which creates each declared field in the document and sets its starting value. It hides
 * read-mode entries and attaches option lists from the portal list service or the extended
 * property's list, and it records every created field name. getFilterValues and isEmptyFilter
 * later read the current values of exactly those recorded fields, so they only make sense after
 * initForm has run.
 */
package com.jallera.kit.ui.providers.forms;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.utils.XMLValueInitializer;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdocportal.services.list.ListServiceAccess;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.providers.IFormProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractFormProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.VDocUIHelper;
import com.jallera.kit.ui.providers.PortalContactHelperProvider;
import com.jallera.kit.utils.OptionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class PortalContactSearchFormProvider extends AbstractFormProvider implements IFormProvider {

	/**
	 * Names of created fields, in XML order. Entries are appended on every initForm run and never
	 * cleared.
	 */
	protected List<String> fieldNames = new ArrayList<String>();
	/**
	 * Stays the empty string unless the context supplies a non-empty search name. It is passed as
	 * the lookup key for the form element.
	 */
	protected String formContactSearchName = "";
	protected Element formElement = null;
	protected IResourceDefinition userExtendedDefinition = null;
	
	public PortalContactSearchFormProvider(INavigateContext context, AbstractDocument document, CtlAbstractForm abstractForm) {
		super(context, document, abstractForm);
	}

	public boolean prepareData() {
		initForm();
		return true;
	}

	public void initForm() {

		try {
			userExtendedDefinition = PortalContactHelperProvider.getUserExtendedDefinition();
			if (StringUtils.isNotEmpty(context.getParameterString("CONTEXT_CONTACT_VDOC_KIT_SEARCH_NAME"))) {
				formContactSearchName = context.getParameterString("CONTEXT_CONTACT_VDOC_KIT_SEARCH_NAME");
			}
			formElement = PortalContactHelperProvider.getElement(userExtendedDefinition, formContactSearchName,
					"form");

		} catch (Exception e) {	
			// A lookup failure is reported, not rethrown. formElement then stays null and initForm
			// ends in the VDocException below.
			Navigator.getNavigator().processErrors(e, true);
		}

		if (formElement != null) {
			
			// Without a "fields" child, no field is created and the label and description
			// attributes are not applied either.
			Element fieldsElement = XMLUtils.selectChildElement(formElement, new String [] {"fields"});
			
			if (fieldsElement != null) {
				
				Element fieldElement;
				for (Element fieldTmpElement: XMLUtils.selectChildNodes(fieldsElement, "field")) {
					fieldElement = (Element) fieldTmpElement;
					AbstractField field = VDocUIHelper.createField(fieldElement, document, getForm());
					// Fields that createField cannot build are skipped and are not recorded in
					// fieldNames.
					if (field != null) {
						String fieldName = field.getName();
						
						// initial value from the XML definition, otherwise from the "uri-value" attribute
						Object defaultValue = XMLValueInitializer.getValue(Modules.getWorkflowModule(), fieldElement);
						if (defaultValue != null) {
							field.setValue(defaultValue);
						} else if (fieldElement.hasAttribute("uri-value")) {
							String uri = fieldElement.getAttribute("uri-value");
							if (StringUtils.isNotEmpty(uri)) {
								// An attribute starting with "uri" is resolved into a protocol
								// object. Any other text becomes the field value as-is. If
								// resolution fails, the error is logged and the field keeps no
								// value.
								if (uri.startsWith("uri")) {
									try {
										IProtocolSupport protocolSupport = Modules.getWorkflowModule().getElementByProtocolURI(uri);
										if (protocolSupport != null) {
											field.setValue(protocolSupport);
										}
									} catch (ModuleException me) {
										LOGGER.error("PortalContactSearchFormProvider.class invalid uri");
									}
								} else {
									field.setValue(uri);
								}
							}
						}
						
						// hide the field if mode is "read"
						if (fieldElement.hasAttribute("mode")) {
							if (StringUtils.equalsIgnoreCase("read", fieldElement.getAttribute("mode"))) {
								// Read-mode fields are hidden but still recorded, so their values
								// still take part in the filter.
								getForm().getEntryByName(fieldName).setHidden(true);
							}
						}
						
						// Portal list names take precedence over the extended-attribute check.
						if (isPropertyPortalList(fieldName)) {
							fillListWithPortalList(fieldName);
						} else if (PortalContactHelperProvider.isExtendedAttribute(fieldName)) {
							// Strips the prefix to get the property name. For example,
							// "extended:department" looks up "department".
							String extendedFieldName = fieldName.substring("extended:".length());
							IProperty prop = userExtendedDefinition.getProperty(extendedFieldName);
							if (prop != null) {
								IList list = prop.getList();
								if (list != null) {
									try {
										// Options are resolved with the sysadmin context against
										// the definition's catalog. A failure is reported and
										// leaves the field without a list.
										Collection<IOptionList.IOption> options = OptionUtils.getOptionList(Modules.getWorkflowModule().getSysadminContext(),
												((ResourceDefinition)userExtendedDefinition).getCatalog(),list);
										AbstractField abstractField = document.getAbstractFieldByName(fieldName);
										if (abstractField != null) {
											abstractField.setList(options);
										}
									} catch (Exception e) {
										Navigator.getNavigator().processErrors(e, true);
									}
								}
							}
						}
						
						fieldNames.add(fieldName);
					}
				}
				// set the label provided in the XML definition, if defined
				if (formElement.hasAttribute("label")) {
					String ctlLabel = formElement.getAttribute("label");
					if (StringUtils.isNotEmpty(ctlLabel)) {
						getForm().setLabel(new CtlLocalizedText(ctlLabel));
					}
				}
				
				// use the description provided in the XML definition as the label, if defined
				if (formElement.hasAttribute("description")) {
					String ctlDescription = formElement.getAttribute("description");
					if (StringUtils.isNotEmpty(ctlDescription)) {
						getForm().setLabel(new CtlLocalizedText(ctlDescription));
					}
				}
			}
			
		} else {
			throw new VDocException("invalid form fields", new String[] {});
		}
		
	}
	
	
	/**
	 * @see com.galtefen.vdp.ui.core.providers.IFormProvider#save()
	 */
	public boolean save() {
		// Nothing is persisted; the form only collects search criteria.
		return true;
	}

	/**
	 * @see com.galtefen.vdp.ui.core.providers.IFormProvider#load(AbstractField, Element)
	 */
	public boolean load(AbstractField value, Element element) {
		// Always reports that nothing was loaded.
		boolean updated = false;
		return updated;
	}
	
	
	protected Object getAbstractFieldValue(String fieldName) {
		// Returns null when the document has no field by that name.
		if (document.getAbstractFieldByName(fieldName) != null) {
			return document.getAbstractFieldByName(fieldName).getValue();
		}
		return null;
	}
	
	public HashMap<String, Object> getFilterValues() {
		// Holds one entry per recorded name; a missing field or unset value maps to null.
		HashMap<String, Object> filterValuesMap = new HashMap<String, Object>();
		
		for (String fieldName: fieldNames) {
			filterValuesMap.put(fieldName, getAbstractFieldValue(fieldName));
		}
		return filterValuesMap;
	}
	
	
	public boolean isEmptyFilter() {
		
		for (String fieldName: fieldNames) {
			Object value = getAbstractFieldValue(fieldName);
			if (value != null) {
				// A null or empty string counts as unset. Any other non-null value, such as a
				// selected option object, makes the filter non-empty.
				if (value instanceof String) {
					if (!StringUtils.isEmpty((String) value)) {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		// Also true when no fields were recorded.
		return true;
	}
	
	/**
	 * Let the abstract field to be filled with service portal list values
	 * 
	 * @param fieldName field name describing the list type, ex: userFunction, title, ...
	 */
	protected void fillListWithPortalList(String fieldName) {
		// If the list service has no list for this name, the field still gets this empty list.
		List<Option> options = new ArrayList<Option>();
		com.galtefen.commons.list.List list = ListServiceAccess.getListDefinition().getList(fieldName);
		if (list != null) {
			@SuppressWarnings("unchecked")
			List<com.galtefen.commons.list.Option> opts = CollectionUtils.castToList(list.getValues(), com.galtefen.commons.list.Option.class);
			for (com.galtefen.commons.list.Option opt: opts) {
				// The option value is used as a key for a localized string and is shown raw when
				// no translation exists.
				String label = getStaticString(opt.getValue());
				if (StringUtils.isEmpty(label)) {
					label = opt.getValue();
				}
				Option titleOption = new Option(opt.getKey(), label);
				options.add(titleOption);
			}
			// Sorts by displayed text with case-sensitive String.compareTo, so uppercase labels
			// sort before lowercase ones.
			Collections.sort(options, new Comparator<Option>() {
				public int compare(Option o1, Option o2) {
					return o1.getText().compareTo(o2.getText());
				}
			});
		}
		
		AbstractField abstractField = document.getAbstractFieldByName(fieldName);
		if (abstractField != null) {
			abstractField.setList(options);
		}
	}
	
	/**
	 * Determine if the property is a portal property
	 */
	private boolean isPropertyPortalList(String fieldName) {
		
		// Matches the five portal list names case-insensitively, so "Title" counts as "title".
		if (!StringUtils.equalsIgnoreCase(fieldName, "title") 
				&& !StringUtils.equalsIgnoreCase(fieldName, "sex")
				&& !StringUtils.equalsIgnoreCase(fieldName, "userFunction")
				&& !StringUtils.equalsIgnoreCase(fieldName, "socialCategory")
				&& !StringUtils.equalsIgnoreCase(fieldName, "contractType")) {
			return false;
		}
		
		return true;
	}
	
}

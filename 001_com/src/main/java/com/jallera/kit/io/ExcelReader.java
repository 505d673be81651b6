/*
 * Imports spreadsheet rows into workflow resources by acting as a row listener: a reader supplies
 * each sheet's column fields, then each row as a map from column header to cell value. Each row
 * either updates an existing resource found by its protocol URI or creates a new one from a
 * definition, then converts every other field by its declared type and writes it to the resource
 * inside one transaction. Rows saved on one sheet are remembered by sheet name and row index, so
 * rows on later sheets can name them as parents and be created as linked resources or linked
 * workflow instances. Call setWorkingSheet before each sheet's fields and rows, and close the
 * reader when done to release the three modules.
 */
package com.jallera.kit.io;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.localization.domain.DynamicLocalizationsWrapper;
import com.galtefen.vdp.resource.domain.ProcessResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListener;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListenerResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExcelReader implements RowListener, AutoCloseable{

	private static final Logger LOG = Logger.getLogger(ExcelReader.class);
	/**
	 * Base folder for attachment files named by relative path; only the attachment type reads it.
	 */
	protected String inputFolder = null;
	/**
	 * Field names to keep; null or empty means every field of the sheet is kept.
	 */
	protected Set<String> fieldsToImport;
	/**
	 * Kept fields per sheet name, each in a LinkedHashSet so rows are processed in column order.
	 */
	protected Map<String, Set<Field>> fieldsPerSheet = new HashMap<String, Set<Field>>();
	protected IPortalModule portalModule;
	protected IWorkflowModule workflowModule;
	protected IDirectoryModule directoryModule;
	private String workingSheet;

	/**
	 * Acquires the three modules that close releases; each other constructor chains here first.
	 */
	public ExcelReader() {
		this.portalModule = Modules.getPortalModule();
		this.workflowModule = Modules.getWorkflowModule();
		this.directoryModule = Modules.getDirectoryModule();
	}

	public ExcelReader(String inputFolder) {
		this();
		this.inputFolder = inputFolder;
	}

	public ExcelReader(Set<String> fieldsToImport) {
		this();
		this.fieldsToImport = fieldsToImport;
	}

	public ExcelReader(String inputFolder, Set<String> fieldsToImport) {
		this(fieldsToImport);
		this.inputFolder = inputFolder;
	}

	/**
	 * Returns the field set for the current working sheet, creating and registering an empty
	 * ordered set on first use so setFields and parse share the same instance.
	 */
	private Set<Field> getCurrentFields() {
		Set<Field> sheetFields = fieldsPerSheet.get(workingSheet);
		if (sheetFields == null) {
			sheetFields = new LinkedHashSet<Field>();
			fieldsPerSheet.put(workingSheet, sheetFields);
		}
		return sheetFields;
	}

	@Override
	public RowListenerResult setFields(Set<Field> fields) {
		Set<Field> sheetFields = getCurrentFields();
		if (fieldsToImport == null || fieldsToImport.isEmpty()) {
			sheetFields.addAll(fields);
		} else
			for (Field field : fields) {
				if (fieldsToImport.contains(field.getName()) || field.getName().equals("sys_resource")|| field.getName().equals("sys_definition") ) {
					sheetFields.add(field);
				}
			}
		return RowListenerResult.CONTINUE;
	}
	/**
	 * Sheet name cut to 31 characters, then row index, then the protocol URI of the resource saved
	 * from that row; filled by parse and read when resolving a child row's parent.
	 */
	Map<String,Map<String,String>> parents = new HashMap<String, Map<String,String>>();

	@Override
	public RowListenerResult parse(Map<Header, Object> map) {
		try {
			workflowModule.beginTransaction();

			String currentIndex = null;
			String parentIndex = null;
			String parentTab = null;			
			IResource resource = null;
			IResource parentResource = null;


			Set<Field> sheetFields = getCurrentFields();          

			Map <String, Field> fieldsMap=new HashMap<String, Field>();
			//see 1st column to have ids
			for (Field field : sheetFields) {
				fieldsMap.put(field.getName(), field);
				if (StringUtils.equals("sys_index",field.getName())){
					for (Header header : field.getHeaders()) {
						if (header.getName().equals("current")) {
							currentIndex = (String) map.get(header);

						}
						if (header.getName().equals("parent")) {
							parentIndex = (String) map.get(header);
						}
						if (header.getName().equals("tab")) {
							parentTab = (String) map.get(header);
						}
					}
				}else if(StringUtils.equals("sys_resource",field.getName())){
					for (Header header : field.getHeaders()) {
						if (header.getName().equals("uri")) {
							String protocolUri = (String) map.get(header);
							if (StringUtils.isNotEmpty(protocolUri)) {

								resource = (IResource) workflowModule.getElementByProtocolURI(protocolUri);

							}
						}

					}
				}

			}			
			// Second pass relies on the set's column order: a data field met while no resource
			// exists yet throws, so the definition column must come before data columns whenever
			// no existing resource URI is given.
			for (Field field : sheetFields) {
				switch(field.getName()){
				case "sys_index":
				case "sys_resource":
					break;
				// Skipped when the first pass already found an existing resource, so such rows are
				// updates and never create anything.
				case "sys_definition":	
					if (resource==null){
						String childResourceType = null;
						String definitionProtocolUri = null;
						String definitionName = null;
						for (Header header : field.getHeaders()) {
							if (header.getName().equals("uri")) {
								definitionProtocolUri = (String) map.get(header);
							}						
							if (header.getName().equals("childType")) {
								childResourceType = (String) map.get(header);							
							}						
						}	

						// The parent tab defaults to a fixed sheet name and is cut to 31
						// characters, the same key the save step below uses, because worksheet
						// names cannot be longer.
						parentTab=StringUtils.isEmpty(parentTab)?"VDocResource":parentTab;

						if(parentTab.length()> 31) {
							parentTab = parentTab.substring(0, 31);
						}				
						// Example: a row on sheet "Orders" with current index "3" saved earlier as
						// URI U gives parents["Orders"]["3"] = U, so a row with tab "Orders" and
						// parent "3" gets that resource as parent.
						if(parents.get(parentTab)!=null){
							String protocolUri=parents.get(parentTab).get(parentIndex);
							if (StringUtils.isNotEmpty(protocolUri)) {									
								parentResource=(IResource) workflowModule.getElementByProtocolURI(protocolUri);
							}	
						}		
						resource = createResourceWithDefinition(definitionProtocolUri, childResourceType, parentResource, definitionName, map, fieldsMap);
					}
					break;
				default:
					if (resource==null) throw new SDKException("Unable to find systems fields");					
					setValue(map, resource, field);
					break;
				}	 
			}
			// A row yielding no resource is neither saved nor recorded as a parent.
			if(resource!=null){
				// The parent is saved as well because creating a child appends it to a link field
				// of the parent.
				resource.save(workflowModule.getSysadminContext());
				if(parentResource!=null){
					parentResource.save(workflowModule.getSysadminContext());
				}
				workflowModule.commitTransaction();

				// Records the row under the sheet it came from, not its parent tab, so rows on
				// later sheets can refer to it.
				parentTab=StringUtils.isEmpty(workingSheet)?"VDocResource":workingSheet;

				if(parentTab.length()> 31) {
					parentTab = parentTab.substring(0, 31);
				}				
				Map<String,String> tabIndexes = parents.get(parentTab);
				if(tabIndexes==null){
					tabIndexes = new HashMap<String, String>();
					parents.put(parentTab, tabIndexes);
				}				
				tabIndexes.put(currentIndex, resource.getProtocolURI());
			}

		} catch (SDKException e) {
			if (workflowModule.isTransactionActive()) workflowModule.rollbackTransaction();
			throw e;
		} catch (Exception e) {
			if (workflowModule.isTransactionActive()) workflowModule.rollbackTransaction();
			LOG.error("Error in ExcelReader.parse method : " + e.getClass() + " - " + e.getMessage(), e);
			return RowListenerResult.TERMINATE;
		} 
		return RowListenerResult.CONTINUE;
	}	

	/**
	 * Resolves a URI string to a definition element; when it is a resource definition its own name
	 * replaces the passed name, which is the link field used for linked resources.
	 */
	private IResource createResourceWithDefinition(Object definition, String childResourceType, IResource parentResource, String definitionName, Map<Header, Object> map, Map<String, Field> fieldsMap) throws ModuleException{

		if (definition instanceof String) definition = workflowModule.getElementByProtocolURI((String)definition);
		if (definition instanceof IResourceDefinition) definitionName = ((IResourceDefinition) definition).getName();

		String reference = null;
		IContext creatorContext = null;

		// The reference column is read from its single header, and the creator from the first
		// header named "login"; without a creator column or matched login the sysadmin context is
		// used.
		Field referenceField = fieldsMap.get("sys_Reference");
		if (referenceField != null) 
			reference = (String) map.get(referenceField.getHeader());
		Field creatorField = fieldsMap.get("sys_Creator");
		if (creatorField != null) {
			for (Header header : creatorField.getHeaders()) {
				if ("login".equals(header.getName())) {
					String login = (String) map.get(header);
					creatorContext = workflowModule.getContextByLogin(login);
					break;
				}
			}	
		}

		IContext sysContext = workflowModule.getSysadminContext();
		if (creatorContext == null) creatorContext = sysContext;	

		// Without a child type the row is top level: a workflow becomes an instance created as the
		// creator, a resource definition becomes a storage resource created as sysadmin; the
		// workflow test runs first.
		if (childResourceType == null) {

			if (definition instanceof IWorkflow) {					
				return workflowModule.createWorkflowInstance(creatorContext, (IWorkflow)definition,reference);			
			} else if (definition instanceof IResourceDefinition) {				
				return workflowModule.createStorageResource(sysContext, (IResourceDefinition)definition, reference);				
			}

		} else {			

			// With a child type a parent is needed and is treated as a workflow instance.
			IWorkflowInstance parentWI = (IWorkflowInstance) parentResource;

			if (ILinkedResource.class.getSimpleName().equals(childResourceType)) {					
				// Copies the parent's current linked resources, adds the new one and writes the
				// whole list back under the definition name.
				List<ILinkedResource> arr = new ArrayList<ILinkedResource>(parentWI.getLinkedResources(definitionName));
				ILinkedResource linkedResource = workflowModule.createLinkedResource(parentResource, definitionName);
				arr.add(linkedResource);
				parentWI.setValue(definitionName, arr);
				return linkedResource;
			}else if (IWorkflowInstance.class.getSimpleName().equals(childResourceType)) {

				// Child workflow instances go into the parent field named like the current sheet.
				String parentFieldName = workingSheet;
				// sheet names are truncated to 31 characters: look up the full field name from the parent sheet
				if(parentFieldName.length()==31){
					// The cast holds for sets built by getCurrentFields, since LinkedHashSet
					// extends HashSet.
					HashSet<Field> fields=(HashSet<Field>) fieldsPerSheet.get(parentFieldName);

					Field indexField=getFieldByName(fields,"sys_index");

					if(indexField!=null){
						Header tabHeader=getHeaderByName(indexField,"tab");
						if(tabHeader!=null){
							String parentTab=(String)map.get(tabHeader);
							HashSet<Field> parentFields=(HashSet<Field>) fieldsPerSheet.get(parentTab);
							Field parentIndexField=findFieldByName(parentFields,parentFieldName);
							parentFieldName=parentIndexField.getName();
						}
					}

				}
				// A null list of existing instances is treated as empty; the new instance is
				// appended and the full list is passed back to the parent.
				Collection<IWorkflowInstance> childWorkflowInstances = parentWI.getLinkedWorkflowInstances(parentFieldName);
				List<IWorkflowInstance> arr = new ArrayList<IWorkflowInstance>();
				if (childWorkflowInstances != null) arr = new ArrayList<IWorkflowInstance>(childWorkflowInstances);

				IWorkflowInstance linkedWorkflowInstance = workflowModule.createWorkflowInstance(creatorContext,(IWorkflow)definition, reference);
				arr.add(linkedWorkflowInstance);
				parentWI.addLinkedWorkflowInstances(parentFieldName, arr);
				return linkedWorkflowInstance;
			}
		}		
		// Reached for a child type other than the two handled names, or a definition that is
		// neither workflow nor resource definition.
		throw new SDKException("Cannot create resource with object definition");		
	}

	/**
	 * Returns the first header of the field with the exact name, or null.
	 */
	private Header getHeaderByName(Field indexField, String headerName){
		Header tabHeader=null;
		HashSet<Header> headers = (HashSet<Header>) indexField.getHeaders();

		for (Header header : headers) {
			if(headerName.equals(header.getName())){
				tabHeader=header;
				break;
			}
		}
		return tabHeader;
	}

	/**
	 * Returns the first field with the exact name, or null.
	 */
	private Field getFieldByName(HashSet<Field> fields, String fieldName){	
		Field indexField=null;
		for (Field field : fields) {
			if(fieldName.equals(field.getName())){
				indexField=field;
				break;
			}					
		}
		return indexField;
	}

	/**
	 * Returns the first field, in set order, whose name starts with the given text, or null.
	 */
	private Field findFieldByName(HashSet<Field> fields, String fieldName){	
		//field name may be truncated: match on its prefix
		Field indexField=null;
		for (Field field : fields) {
			if(field.getName().startsWith(fieldName)){
				indexField=field;
				break;
			}
		}
		return indexField;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void setValue(Map<Header, Object> map, IResource resource, Field field) {

		Catalog catalog = null;

		switch (field.getType()) {

		case "STRING": 
			// A non-empty URI header wins and stores the resolved element; if it is empty or
			// resolving fails, carryon stays true and the plain text cell is stored.
			boolean carryon = true;
			try {
				for (Header header : field.getHeaders()) {
					if (header.getName().equals("uri")) {
						String protocolURI = (String) map.get(header);
						if (StringUtils.isNotEmpty(protocolURI)) {
							resource.setValue(field.getName(), portalModule.getElementByProtocolURI(protocolURI));
							carryon = false;
							break;
						}
					}
				}
			} catch (ModuleException | ClassCastException e){
				LOG.error("Error type with field : "+field.getName(), e);
			}			
			if (carryon) {
				String value = (String) map.get(field.getHeader());
				// workaround for empty lines
				if (StringUtils.isNotEmpty(value)){
					if (value.contains("\n\n")) value = StringUtils.replaceAll(value,"\n\n" ,"\r\n" );
				} 
				resource.setValue(field.getName(), value);
			}	
			break;

		// These types take the cell object as it is, with no conversion.
		case "FLOAT":
		case "INTEGER":
		case "DOUBLE":
		case "BIG_DECIMAL":
		case "LONG":
		case "BOOLEAN":
		case "DATE":
			resource.setValue(field.getName(), map.get(field.getHeader()));
			break;

		case "PERIOD":
			// A cell that is not a Date raises ClassCastException, caught here so the field is
			// skipped.
			try {
				Date startDate = null;
				Date endDate = null;
				for (Header header : field.getHeaders()) {
					if (header.getName().equals("startDate")) { 
						startDate = (Date) map.get(header);	
					} else if (header.getName().equals("endDate")) {
						endDate = (Date) map.get(header);	
					} 
				}
				resource.setValue(field.getName(), new Period(startDate, endDate));
			} catch (RuntimeException  e) {
				LOG.error("Error type with field : "+field.getName());
			}
			break;
		// Headers that are absent leave key, label or type null.
		case "EXTERNAL_ELEMENT": {
		String key = null;
		String label = null;
		String type = null;
		for (Header header : field.getHeaders()) {
			if (header.getName().equals("key")) { 
				key = (String) map.get(header);	
			} else if (header.getName().equals("label")) {
				label = (String) map.get(header);	
			} else if (header.getName().equals("type")) {
				type = (String) map.get(header);	
			} 
		}
		resource.setValue(field.getName(), new ExternalElement(key, label, type));
		break;
		}

		// The catalog comes from the resource's storage or process definition and stays null for
		// any other definition.
		case "I18N" :
			if (catalog == null) {
				IResourceDefinition resourceDefinition = resource.getDefinition();
				if (resourceDefinition instanceof StorageResourceDefinition)      
					catalog = ((StorageResourceDefinition)resourceDefinition).getCatalog();
				else if (resourceDefinition instanceof ProcessResourceDefinition) 
					catalog = ((ProcessResourceDefinition)resourceDefinition).getCatalog();
			}

			try {

				DynamicLocalizationsWrapper wrapper = null;
				// Each header name is passed as the language; the wrapper is re-read before every
				// language so messages accumulate on one value.
				for (Header header : field.getHeaders()) {
					wrapper = (DynamicLocalizationsWrapper) resource.getValue(field.getName());
					wrapper = (DynamicLocalizationsWrapper) workflowModule.setDynamicLocalizationsWrapperMessageForLanguage(workflowModule.getSysadminContext(), wrapper, catalog, header.getName(), (String) map.get(header));
					resource.setValue(field.getName(), wrapper);	
				}
			} catch (ModuleException | ClassCastException e) {
				LOG.error("Error type with field : "+field.getName(), e);
			}		
			break;

		case "USER":
			try {
				// Takes the first non-empty login or URI in header order and stops there.
				for (Header header : field.getHeaders()) {
					if (header.getName().equals("login")) {
						String login = (String) map.get(header);
						if (StringUtils.isNotEmpty(login)) {
							resource.setValue(field.getName(), directoryModule.getUserByLogin(login));
							break;
						}
					}
					else if (header.getName().equals("uri")) {
						String protocolURI = (String) map.get(header);
						if (StringUtils.isNotEmpty(protocolURI)) {
							resource.setValue(field.getName(), directoryModule.getElementByProtocolURI(protocolURI));
							break;
						}
					}
				}
			}catch (ModuleException | ClassCastException e) {
				LOG.error("Error type with field : "+field.getName(), e);
			}			
			break;		

		case "ORGANIZATION":
			try {
				// No break here, so when both name and URI are filled the one whose header comes
				// later is stored.
				for (Header header : field.getHeaders()) {
					if (header.getName().equals("name")) {
						String name = (String) map.get(header);
						if (StringUtils.isNotEmpty(name)) 
							resource.setValue(field.getName(), directoryModule.getOrganization(directoryModule.getSysadminContext(), name));
					} else if (header.getName().equals("uri")) {
						String protocolURI = (String) map.get(header);
						if (StringUtils.isNotEmpty(protocolURI)) 
							resource.setValue(field.getName(), directoryModule.getElementByProtocolURI(protocolURI));
					}
				}
			} catch (ModuleException | ClassCastException e) {
				LOG.error("Error type with field : "+field.getName(), e);
			} 
			break;

		case "GROUP": 
		case "LOCALIZATION":
			try {
				for (Header header : field.getHeaders()) {	
					if (header.getName().equals("uri")) {
						String protocolURI = (String) map.get(header);
						if (StringUtils.isNotEmpty(protocolURI)) 
							resource.setValue(field.getName(), directoryModule.getElementByProtocolURI(protocolURI));
					}
				}
			} catch (ModuleException | ClassCastException e) {
				LOG.error("Error type with field : "+field.getName(), e);
			}
			break;	
		case "STORAGE_RESOURCE":
		case "WORKFLOW_INSTANCE":			
			try {
				for (Header header : field.getHeaders()) {	
					if (header.getName().equals("uri")) {
						String protocolURI = (String) map.get(header);
						if (StringUtils.isNotEmpty(protocolURI)) 
							resource.setValue(field.getName(), workflowModule.getElementByProtocolURI(protocolURI));
					}
				}
			} catch (ModuleException | ClassCastException e) {
				LOG.error("Error type with field : "+field.getName());
			}
			break;					
		// Empty cells leave the current value; with items, unresolved users are skipped.
		case "USER_COLLECTION":
			try {	
				//can be an login or an protocol_uri
				String logins = (String) map.get(field.getHeader());
				if (StringUtils.isNotEmpty(logins)) {
					String[] usersLogin = logins.split(";");
					Collection<IProtocolSupport> values = (Collection<IProtocolSupport>) new ArrayList<IProtocolSupport>();
					for (String userLogin : usersLogin) {		
						Object userByLogin = null;
						IProtocolSupport userProtocol = null;

						if(userLogin.startsWith("uri://") || userLogin.startsWith("uril://")){
							userByLogin=directoryModule.getElementByProtocolURI(userLogin);
						}else userByLogin = directoryModule.getUserByLogin(userLogin);
						if (userByLogin != null) ((Collection) values).add(userByLogin);
					}
					resource.setValue(field.getName(), values);
				}
			}catch (ClassCastException | ModuleException e) {
				LOG.error("Error type with field : "+field.getName());
			}
			break;			
		case "ORGANIZATION_COLLECTION":
			try {	
				String names = (String) map.get(field.getHeader());
				if (StringUtils.isNotEmpty(names)) {
					String[] organizationsName = names.split(";");
					Collection<IProtocolSupport> values = (Collection<IProtocolSupport>) new ArrayList<IProtocolSupport>();
					for (String organizationName : organizationsName) {		
						values.add(directoryModule.getOrganization(directoryModule.getSysadminContext(),organizationName));
					}
					resource.setValue(field.getName(), values);
				}
			} catch (ModuleException | ClassCastException e) {
				LOG.error("Error type with field : "+field.getName());
			}
			break;			
		case "GROUP_COLLECTION":
		case "LOCALIZATION_COLLECTION":
			try {
				String uris = (String) map.get(field.getHeader());
				if (StringUtils.isNotEmpty(uris)) {
					String[] protocolURIs = uris.split(";");
					Collection<IProtocolSupport> values = (Collection<IProtocolSupport>) new ArrayList<IProtocolSupport>();
					for (String protocolURI : protocolURIs) { values.add(directoryModule.getElementByProtocolURI(protocolURI)); }
					resource.setValue(field.getName(), values);
				}
			} catch (ModuleException | ClassCastException e)  {
				LOG.error("Error type with field : "+field.getName());
			}
			break;		
		case "WORKFLOW_INSTANCE_COLLECTION":
		case "STORAGE_RESOURCE_COLLECTION":
			try {
				String uris = (String) map.get(field.getHeader());
				if (StringUtils.isNotEmpty(uris)) {
					String[] protocolURIs = uris.split(";");
					Collection<IProtocolSupport> values = (Collection<IProtocolSupport>) new ArrayList<IProtocolSupport>();

					for (String protocolURI : protocolURIs) {	values.add(workflowModule.getElementByProtocolURI(protocolURI)); }
					resource.setValue(field.getName(), values);
				}									
			} catch (ModuleException | ClassCastException e) {
				LOG.error("Error type with field : "+field.getName());
			}
			break;	
		// Each item is either an existing attachment URI or a file path relative to the input
		// folder; an empty cell clears the field.
		case "ATTACHMENT_COLLECTION"		:
			try {	

				String uris = (String) map.get(field.getHeader());
				if (StringUtils.isNotEmpty(uris)) {
					String[] protocolURIs = uris.split(";");
					for (String protocolURI : protocolURIs) {
						if(protocolURI.startsWith("uri://") || protocolURI.startsWith("uril://")){
							IAttachment attachment=(IAttachment)workflowModule.getElementByProtocolURI(protocolURI);
							if (attachment!=null) workflowModule.addAttachment(resource, field.getName(), attachment);
						}else{
							// Files outside the input folder, missing, or not regular files are
							// silently skipped.
							File file=new File(inputFolder+File.separator+replaceSeparator(protocolURI));
							if(isInInputFolder(file) && file.exists() && file.isFile()){
								workflowModule.addAttachment(resource, field.getName(), file);
							}
						}					
					}
				}else 		 resource.setValue(field.getName(), null);
			}catch (ModuleException | ClassCastException e) {
				LOG.error("Error type with field : "+field.getName());
			}
			break;		

		case "STRING_COLLECTION":
			try {
				String value = (String) map.get(field.getHeader());
				if(StringUtils.isNotEmpty(value)){
					String[] items=value.split(";");
					//1st case : URIs	
					if(value.startsWith("uril://") || value.startsWith("uri://")){
						Collection<IProtocolSupport> values = (Collection<IProtocolSupport>) new ArrayList<IProtocolSupport>();
						try{
							for (String protocolURI : items) {	values.add(portalModule.getElementByProtocolURI(protocolURI)); }
							resource.setValue(field.getName(), values);			
						}catch (ModuleException e) {
							LOG.error("Error type with field : "+field.getName());
						}	
					}else{
						//2nd case : list of words
						resource.setValue(field.getName(), Arrays.asList(items));
					}
				}			
			}catch (ClassCastException  e) {
				LOG.error("Error type with field : "+field.getName());
			}			
			break;		
		case "EXTERNAL_ELEMENT_COLLECTION":
			try {
				String value = (String) map.get(field.getHeader());
				if(StringUtils.isNotEmpty(value)){
					// Items split on ";" and parts on "|": "k1|L1;k2" gives (k1, L1, k1) and (k2,
					// k2, k2), since a missing label or type takes the key.
					String[] items=value.split(";");
					List<String> listItems=Arrays.asList(items);
					Collection<ExternalElement> externalElements= (Collection<ExternalElement>) new ArrayList<ExternalElement>();					
					for (String listItem : listItems) {
						String[] innerProperties = listItem.split("\\|");
						String key=innerProperties[0];
						String label=innerProperties.length>1?innerProperties[1]:key;
						String type=innerProperties.length>2?innerProperties[2]:key;
						externalElements.add(new ExternalElement(key, label, type));
					}
					resource.setValue(field.getName(), externalElements);			
				}			
			}catch (ClassCastException  e) {
				LOG.error("Error type with field : "+field.getName());
			}		
			break;	
		default:
			// Linked collections are filled by child sheet rows instead, so only other unknown
			// types are logged.
			if (!"LINKED_RESOURCE_COLLECTION".equals(field.getType()) && !"LINKED_WORKFLOW_INSTANCE_COLLECTION".equals(field.getType()))
				LOG.error("Invalid type : "+field.getName()+"("+field.getType()+")");			
			break;
		}		
	}

	/**
	 * Compares canonical paths, which resolves ".." segments; the trailing separator keeps "/in"
	 * from matching "/input/x", and any IOException means outside.
	 */
	private boolean isInInputFolder(File file) {
		try {
			String base = new File(inputFolder + File.separator).getCanonicalPath();
			if (!base.endsWith(File.separator)) base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Converts separators only toward the platform's: "docs/a.pdf" becomes "docs\a.pdf" where the
	 * separator is a backslash, and the reverse elsewhere.
	 */
	private String replaceSeparator(String path) {
		String newPath = path;
		if(path.indexOf("/") > -1 && File.separator.compareTo("\\") == 0){
			newPath = StringUtils.replaceAll(newPath , "/",File.separator);	
		} else if(newPath.indexOf("\\") > -1 && File.separator.compareTo("/") == 0){
			newPath = StringUtils.replaceAll(newPath,"\\",File.separator);
		}
		return newPath;
	}

	@Override
	public void close(){
		Modules.releaseModule(portalModule);
		Modules.releaseModule(workflowModule);
		Modules.releaseModule(directoryModule);
	}

	/**
	 * Keys both the per-sheet field sets and the parent index map, so set it before a sheet's
	 * setFields and parse calls.
	 */
	public void setWorkingSheet(String workingSheet) {
		this.workingSheet = workingSheet;
	}
}

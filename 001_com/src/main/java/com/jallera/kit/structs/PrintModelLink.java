/*
 * Read-only view of a print model link record, built from a storage resource of the table named by
 * the constants above. The constructor copies the id, reference, title and each configured field
 * into typed members, then offers them through getters only. Exactly one model attachment is
 * required. The model definition XML is parsed into a ModelDefinition only when present. The
 * constants give the project, catalog, table and field names used to read such records.
 */
package com.jallera.kit.structs;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.bean.ModelDefinition;

import java.util.Collection;

import org.w3c.dom.Document;

public class PrintModelLink {

	/** Le logger. */
	private static final Logger LOG = Logger.getLogger(PrintModelLink.class);

	public static final String PROJECT_NAME = "vdockitApp";
	
	public static final String CATALOG_NAME = "DB";
	
	public static final String PRINT_MODEL_LINK_TABLE_NAME = "PrintModelLink";
	
	public static final String PRINT_MODEL_LINK_FIELD_LANGUAGE = "language";
	
	public static final String PRINT_MODEL_LINK_FIELD_MODEL = "model";
	
	public static final String PRINT_MODEL_LINK_FIELD_TARGET_FIELD_NAME = "targetFieldName";
	
	public static final String PRINT_MODEL_LINK_FIELD_WORKFLOW_CONTAINER_LINKED = "workflowContainerLinked";
	
	public static final String PRINT_MODEL_LINK_FIELD_WORKFLOWS_LINKED = "workflowsLinked";
	
	public static final String PRINT_MODEL_LINK_FIELD_FILE_NAME = "fileName";
	
	public static final String PRINT_MODEL_LINK_FIELD_VALORIZATION_TYPE = "valorizationType";
	
	public static final String PRINT_MODEL_LINK_FIELD_MODEL_DEFINITION = "modelDefinition";
	
	protected IStorageKey id;
	
	protected String reference;
	
	protected String title;
	
	protected IAttachment model;
	
	protected String language;
	
	protected String valorizationType;
	
	protected String targetFieldName;
	
	protected String fileName;
	
	protected Collection<IProtocolSupport> workflowsLinked;
	
	protected IProtocolSupport workflowContainerLinked;
	
	protected ModelDefinition modelDefinition;

	/**
	 * A null resource yields an object whose fields are all null, with no exception thrown.
	 */
	public PrintModelLink(IStorageResource printModelLinkResource) {
		if (printModelLinkResource != null) {
			this.id = printModelLinkResource.getId();
			this.reference = (String)printModelLinkResource.getValue("sys_Reference");
			this.title = (String)printModelLinkResource.getValue("sys_Title");
			Collection<IAttachment> modelAttachments = CollectionUtils.cast(printModelLinkResource.getValue(PRINT_MODEL_LINK_FIELD_MODEL) ,IAttachment.class);
			// Zero attachments, a null value or more than one attachment all throw SDKException,
			// so a built object always holds exactly one model when its resource was non-null.
			if (CollectionUtils.isEmpty(modelAttachments) || modelAttachments.size()> 1) {
				throw new SDKException("Error : invalid modelDefinition attachment (is null or size greater than 1)");
			}
			this.model = modelAttachments.iterator().next();
			this.language = (String)printModelLinkResource.getValue(PRINT_MODEL_LINK_FIELD_LANGUAGE);
			this.valorizationType = (String)printModelLinkResource.getValue(PRINT_MODEL_LINK_FIELD_VALORIZATION_TYPE);
			this.targetFieldName = (String)printModelLinkResource.getValue(PRINT_MODEL_LINK_FIELD_TARGET_FIELD_NAME);
			this.fileName = (String)printModelLinkResource.getValue(PRINT_MODEL_LINK_FIELD_FILE_NAME);
			// The linked workflows come from a collection cast and are kept as returned, while the
			// container link is a single value cast directly to IProtocolSupport.
			this.workflowsLinked = CollectionUtils.cast(printModelLinkResource.getValue(PRINT_MODEL_LINK_FIELD_WORKFLOWS_LINKED) ,IProtocolSupport.class);
			this.workflowContainerLinked = (IProtocolSupport)printModelLinkResource.getValue(PRINT_MODEL_LINK_FIELD_WORKFLOW_CONTAINER_LINKED);
			String modelDefinition = (String)printModelLinkResource.getValue(PRINT_MODEL_LINK_FIELD_MODEL_DEFINITION);
			// An empty or missing definition string leaves modelDefinition null. A non-empty one
			// is parsed with DomReader.stdRead, and its root element is handed to the
			// ModelDefinition constructor.
			if (StringUtils.isNotEmpty(modelDefinition)) {
				Document xmlDocument = DomReader.stdRead(modelDefinition);
				this.modelDefinition = new ModelDefinition(xmlDocument.getDocumentElement());
			}
		}
	}

	public IStorageKey getId() {
		return id;
	}

	public String getReference() {
		return reference;
	}

	public String getTitle() {
		return title;
	}

	public IAttachment getModel() {
		return model;
	}

	public String getLanguage() {
		return language;
	}

	public String getValorizationType() {
		return valorizationType;
	}

	public String getTargetFieldName() {
		return targetFieldName;
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Returns the collection held by the object, not a copy, so callers can change it.
	 */
	public Collection<IProtocolSupport> getWorkflowsLinked() {
		return workflowsLinked;
	}

	public IProtocolSupport getWorkflowContainerLinked() {
		return workflowContainerLinked;
	}
	
	public ModelDefinition getModelDefinition() {
		return modelDefinition;
	}

}

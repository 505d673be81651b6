/*
 * Uploads a resource's attachments as files into a folder of a remote document library, tags each
 * uploaded file with metadata mapped from the resource, and publishes the created items as service
 * outputs. execute connects a library client and resolves the target folder through the inherited
 * extractFileParentId. getParentFromValue overrides a base hook that builds a folder from a
 * configured path. Each attachment is then uploaded and tagged, and the finally block disconnects
 * and logs out the client. Created items collect in createdItems, which afterCompletion reads to
 * delete them again when the transaction does not commit.
 */
package com.jallera.kit.connectors.services.md;

import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.component.mapping.xml.Parameter;
import com.galtefen.vdoc.connector.classes.MappingObject;
import com.galtefen.vdoc.connector.ui.providers.mapping.TableCreationMappingProvider;
import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.core.helpers.MappingHelper;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.wellavan.document.ExtendedLibraryClient;
import com.wellavan.document.bean.metadata.Metadata;
import com.wellavan.document.bean.metadata.MetadataPropertyMapper;
import com.wellavan.document.bean.storage.WellavanDocumentItem;
import com.wellavan.document.client.request.mapping.UpdateItemMetadataParameter;
import com.wellavan.document.connectors.ui.providers.mapping.MetadataMappingProvider;
import com.wellavan.document.mappers.MetadataMapper;
import com.jallera.kit.connectors.services.md.base.ExtendedServiceConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.wellavan.document.common.beans.ExtendedWellavanDocumentItem;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentLibrary;
import org.w3c.dom.Element;

public class CreateFileService extends ExtendedServiceConnector {

	public static final String FIELD_LIBRARY = "fldLibrarySelector";

	public static final String OUTPUT_FILE_PROTOCOLURI = "fileProtocolURI";
	public static final String OUTPUT_FILES_PROTOCOLURIS = "filesProtocolURIs";

	/**
	 * Shared by execute and afterCompletion: execute appends each uploaded item, and
	 * afterCompletion deletes the listed items after a rollback.
	 */
	private final List<WellavanDocumentItem> createdItems = new ArrayList<>();

	@Override
	public int execute(IContext context, int eventType, String eventName, Element customElement) throws Exception {
		// Every exception raised inside, including the SDKException for missing attachments, is
		// rethrown as a new SDKException whose message carries the original exception's text.
		try{
			ExtendedWellavanDocumentLibrary library = (ExtendedWellavanDocumentLibrary) this.getServiceDefinition().getValue(FIELD_LIBRARY);
			if(library == null) {
				throw new MissingObjectException("No library found");
			}
			// The client is stored in the inherited field, so getParentFromValue and the finally
			// block work on this same connection.
			this.extendedLibraryClient = new ExtendedLibraryClient(context, getConnectionDefinition());
			this.extendedLibraryClient.gedConnect(library.getId());
			String parentId = extractFileParentId(context, getResource());
			// With no resolvable folder the run ends early with a null single-file output and
			// nothing uploaded. The finally block still closes the client.
			if (parentId == null) {
				getServiceOutputs().addOutput(OUTPUT_FILE_PROTOCOLURI, null);
				return 1;
			}
			IProperty attachmentProperty = (IProperty) this.getServiceDefinition().getValue("fldAttachment");
			if (attachmentProperty == null) {
				throw new SDKException("wellavan-document.connector.createFile.services.errors.attachmentsEmpty");
			}
			Collection<? extends IAttachment> attachments = getWorkflowModule().getAttachments(getResource(), attachmentProperty.getName());
			if (CollectionUtils.isEmpty(attachments)) {
				throw new SDKException("wellavan-document.connector.createFile.services.errors.attachmentsEmpty");
			}
			// The mapping is stored as bytes in the service definition. Each unmarshalled
			// expression becomes a metadata target identified by its section and name parameters.
			Mappingexpression mappingExpression = (Mappingexpression) MappingHelper.unmarshall ((byte[]) getServiceDefinition().getValue(CreateFileServiceEditor.FIELD_RESOURCE_DEFINITION_PROPERTIES_MAPPING));
			List<MetadataPropertyMapper> metadataPropertyMappers = new ArrayList<>();
			if (mappingExpression != null) {
				for (Expression expression : mappingExpression.getExpressions().getExpression()) {
					Metadata metadata = new Metadata();
					metadata.setSection(findExpressionParameter(expression.getParameters(), UpdateItemMetadataParameter.METADTA_SECTION.getParameterName()));
					metadata.setName(findExpressionParameter(expression.getParameters(), "name"));
					metadataPropertyMappers.add(new MetadataPropertyMapper(metadata, expression));
				}
			}
			MetadataMapper metadataMapper = new MetadataMapper ();
			for (IAttachment attachment : attachments) {
				// Each attachment is copied to a temporary file for the upload. The inner finally
				// deletes that file whether the upload succeeds or throws.
				File file = File.createTempFile("moovappsdocument", null);
				WellavanDocumentItem item;
				try {
					attachment.getContent(file);
					item = this.getClient().uploadDocumentsForFolderIdi(parentId, attachment.getName(), file);
				} finally {
					file.delete();
				}
				// A null upload result aborts the run. Items uploaded before it stay in
				// createdItems, so afterCompletion can remove them on rollback.
				if (item == null) {
					throw new SDKException("No file created in wellavan document for : " + attachment.getName());
				}
				this.createdItems.add(item);
				for (MetadataPropertyMapper metadataPropertyMapper : metadataPropertyMappers) {
					// Evaluates the mapping expression with the resource as source and the
					// uploaded item as target. The value is then turned into text according to the
					// expression's right-operand type and written as metadata on that item.
					MappingObject<IResource, IResourceDefinition> mappingObject = new MappingObject<IResource, IResourceDefinition> (
							TableCreationMappingProvider.class.getName(),
							this.getResource().getDefinition(),
							MetadataMappingProvider.class.getName(),
							item);
					Object value = mappingObject.getTargetValue(context, metadataPropertyMapper.getExpression(), this.getResource());
					String formattedValue = metadataMapper.convertValueToString(value, metadataPropertyMapper.getExpression().getRightOperandValueType());		
					getClient().updateItemMetadata(item, metadataPropertyMapper.getMetadata(), formattedValue);
				}
			}
			// The single-URI output is set only when exactly one item is listed, while the list
			// output is always set. For example, three attachments produce only filesProtocolURIs.
			if (createdItems.size() == 1) {
				getServiceOutputs().addOutput(OUTPUT_FILE_PROTOCOLURI, createdItems.get(0));
				this.addParameter(OUTPUT_FILE_PROTOCOLURI, createdItems.get(0));
			}
			getServiceOutputs().addOutput(OUTPUT_FILES_PROTOCOLURIS, createdItems);
			this.addParameter(OUTPUT_FILES_PROTOCOLURIS, createdItems);
		} catch(Exception e) {
			throw new SDKException("CreateFileService error " + e);
		}  finally {
			if(extendedLibraryClient != null) {
				extendedLibraryClient.disconnect();
				extendedLibraryClient.logout();
			}
		}
		return 1;
	}

	/**
	 * Returns the value of the first parameter whose key equals the given key, or null when none
	 * matches. Because key.equals is called, a null key throws NullPointerException.
	 */
	private String findExpressionParameter(List<Parameter> parameters, String key) {
		for (Parameter parameter : parameters) {
			if (key.equals(parameter.getKey())) {
				return parameter.getValue();
			}
		}
		return null;
	}

	@Override
	public void afterCompletion(IContext context, int eventType, String eventName, Element customElement, boolean committed) {
		// A commit keeps everything that was uploaded. Only when the transaction did not commit
		// are the listed items removed from the library.
		if (committed) {
			return;
		}
		for (WellavanDocumentItem item : this.createdItems) {
			// Each item is deleted twice, first with false and then with true. A failure is
			// logged and the loop goes on with the next item.
			try {
				this.getClient().gedDeleteItem(item.getIdi(), false);
				this.getClient().gedDeleteItem(item.getIdi(), true);
			} catch (Exception e) {
				CreateFileService.LOGGER.error("Cannot delete item", e);
			}
		}
	}


	@SuppressWarnings("rawtypes")
	@Override
	protected String getParentFromValue(IContext context) {
		// The configured path holds ${field} expressions and segments separated by @@.
		String path = (String) this.getServiceDefinition().getValue("fldParentElementValue");

		ArrayList<String> arr = new ArrayList<>();

		ExtendedWellavanDocumentItem parentItem = null;
		String parentExpression = null;
		// Scans the expressions in order and stops at the first one whose field exists on the
		// resource and holds a library item. That item's system path becomes the prefix of the
		// folder path.
		Collection<String> expressions = StringUtils.findNoRegEx(path,"${", "}");
		for(String expression : expressions) {
			// Strips the leading '${' and the trailing '}'. For example, '${fldFolder}' yields
			// 'fldFolder'.
			String fieldName = expression.substring(2, expression.length() - 1);
			if (!this.getResource().exists(fieldName)) {
				continue;
			}
			Object objectValue = this.getResource().getValue(fieldName);
			if(objectValue instanceof ExtendedWellavanDocumentItem) {
				parentItem = (ExtendedWellavanDocumentItem)objectValue;
				parentExpression = expression;
				break;
			}
		}
		if(parentItem != null) {
			List<String> paths = parentItem.getCurrentSystemPath();
			if(paths != null && paths.size() > 0) {
				arr.addAll(paths);
			}
			// Only the text after the chosen expression is kept, so anything written before it is
			// dropped. For example, 'a@@${f}@@b@@c' leaves '@@b@@c'.
			path = path.substring(path.indexOf(parentExpression) + parentExpression.length());
		}
		if (StringUtils.isNotEmpty(path)) {
			path = evaluateExpressions(path, context, this.getResource());
			// A leading @@ is removed so that splitting gives no empty first segment. For example,
			// '@@b@@c' gives the segments 'b' and 'c'.
			if(path.startsWith("@@")) {
				path = path.substring(2);
			}
			List<String> suffixePaths = Arrays.asList(path.split("@@"));
			if(suffixePaths != null && suffixePaths.size() > 0) {
				arr.addAll(suffixePaths);
			}
		}
		ExtendedWellavanDocumentLibrary library = (ExtendedWellavanDocumentLibrary) this.getServiceDefinition().getValue(FIELD_LIBRARY);
		// Looks up the folder by the full list of segments and creates the branch when the lookup
		// returns null. null is returned only when both calls give no item.
		ExtendedWellavanDocumentItem lastItem = extendedLibraryClient.getWellavanDocumentItemByName(library.getIdAsString(), arr);
		if(lastItem != null) {
			return lastItem.getId();
		} else {
			lastItem = extendedLibraryClient.createBranch(library.getIdAsString(), arr);
			if(lastItem != null) {
				return lastItem.getId();
			}
		}
		return null;
	}
}

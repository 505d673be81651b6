/*
 * Uploads the attachments of a workflow resource into a Wellavan Document folder and arranges for
 * their deletion on rollback. execute registers a transaction synchronization, connects to the
 * selected library, resolves the target folder, uploads each attachment through a temporary file,
 * writes mapped metadata onto each new item and publishes the items as outputs. Every uploaded
 * item is kept in createdItems, which afterCompletion reads to delete them when the transaction
 * did not commit. getParentFromValue builds the folder path from the resource and creates the
 * folder branch when it does not exist.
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

/**
 * Uploads each attachment of the resource into a Wellavan Document folder, writes mapped metadata
 * and exposes the new items as outputs. Uploads are deleted again if the transaction rolls back.
 */
public class CreateFileService extends ExtendedServiceConnector {

  public static final String FIELD_LIBRARY = "fldLibrarySelector";

  public static final String OUTPUT_FILE_PROTOCOLURI = "fileProtocolURI";

  public static final String OUTPUT_FILES_PROTOCOLURIS = "filesProtocolURIs";

  /**
   * Shared between execute and afterCompletion, so the rollback deletion finds the items only when
   * this same service instance receives the completion callback.
   */
  private final List<WellavanDocumentItem> createdItems = new ArrayList<WellavanDocumentItem>();

  @Override
  public int execute(IContext context, int eventType, String eventName, Element customElement) throws Exception {
    try {

      // Registered before any upload so that a later failure in this method still leads to
      // cleanup; when no transaction is active nothing is registered and the uploads are never
      // deleted by this class.
      CreateFileSynchronization.register(new CreateFileSynchronization(this, context, eventType, eventName, customElement));

      ExtendedWellavanDocumentLibrary library = (ExtendedWellavanDocumentLibrary) getServiceDefinition().getValue(FIELD_LIBRARY);
      if (library == null) {
        throw new MissingObjectException("No library found");
      }

      extendedLibraryClient = new ExtendedLibraryClient(context, getConnectionDefinition());
      extendedLibraryClient.gedConnect(library.getId());
      String parentId = extractFileParentId(context, getResource());

      // With no target folder the single-file output is set to null and nothing is uploaded;
      // createdItems stays empty, so a rollback deletes nothing.
      if (parentId == null) {
        getServiceOutputs().addOutput(OUTPUT_FILE_PROTOCOLURI, null);
        return 1;
      }

      IProperty attachmentProperty = (IProperty) getServiceDefinition().getValue("fldAttachment");
      if (attachmentProperty == null) {
        throw new SDKException("wellavan-document.connector.createFile.services.errors.attachmentsEmpty");
      }
      Collection<? extends IAttachment> attachments = getWorkflowModule().getAttachments(getResource(), attachmentProperty.getName());

      if (CollectionUtils.isEmpty(attachments)) {
        throw new SDKException("wellavan-document.connector.createFile.services.errors.attachmentsEmpty");
      }

      // Traite le mapping eventuel des proprietes
      Mappingexpression mappingExpression = (Mappingexpression) MappingHelper.unmarshall((byte[]) getServiceDefinition().getValue("fldResourceDefinitionPropertiesMappingComponent"));
      List<MetadataPropertyMapper> metadataPropertyMappers = new ArrayList<MetadataPropertyMapper>();
      if (mappingExpression != null) {

        // Each mapping expression becomes one metadata target whose section and name come from the
        // expression's parameters; a missing parameter leaves that value null.
        for (Expression expression : mappingExpression.getExpressions().getExpression()) {
          Metadata metadata = new Metadata();
          metadata.setSection(findExpressionParameter(expression.getParameters(), UpdateItemMetadataParameter.METADTA_SECTION.getParameterName()));
          metadata.setName(findExpressionParameter(expression.getParameters(), "name"));
          metadataPropertyMappers.add(new MetadataPropertyMapper(metadata, expression));
        }

      }

      MetadataMapper metadataMapper = new MetadataMapper();

      for (IAttachment attachment : attachments) {
        // One temporary file per attachment receives the attachment content and is deleted in the
        // finally block whether or not the upload succeeds.
        File file = File.createTempFile("moovappsdocument", null);
        WellavanDocumentItem item;
        try {
          attachment.getContent(file);
          item = getClient().uploadDocumentsForFolderIdi(parentId, attachment.getName(), file);
        } finally {
          file.delete();
        }
        if (item == null) {
          throw new SDKException("No file created in wellavan document for : " + attachment.getName());
        }
        // The item is added right after the upload and before the metadata writes, so an item
        // whose metadata update fails is still deleted on rollback.
        createdItems.add(item);
        for (MetadataPropertyMapper metadataPropertyMapper : metadataPropertyMappers) {
          MappingObject<IResource, IResourceDefinition> mappingObject = new MappingObject<IResource, IResourceDefinition>(
                  TableCreationMappingProvider.class.getName(),
                  this.getResource().getDefinition(), MetadataMappingProvider.class.getName(), item);
          // The value is computed from the resource through the mapping expression, turned into a
          // string by the expression's right operand value type, then written to the item's
          // metadata.
          Object value = mappingObject.getTargetValue(context, metadataPropertyMapper.getExpression(), getResource());
          String formattedValue = metadataMapper.convertValueToString(value, metadataPropertyMapper.getExpression().getRightOperandValueType());
          getClient().updateItemMetadata(item, metadataPropertyMapper.getMetadata(), formattedValue);
        }
      }

      // L'output fileProtocolURI n'est rempli que si
      // le nombre de fichiers ajoutes est a un.
      if (createdItems.size() == 1) {
        // With two attachments only the list output below is filled; this single-item output is
        // set only when exactly one item was created.
        getServiceOutputs().addOutput(OUTPUT_FILE_PROTOCOLURI, createdItems.get(0));
        addParameter(OUTPUT_FILE_PROTOCOLURI, createdItems.get(0));
      }
      getServiceOutputs().addOutput(OUTPUT_FILES_PROTOCOLURIS, createdItems);
      addParameter(OUTPUT_FILES_PROTOCOLURIS, createdItems);
    } catch (Exception e) {
      // Every failure, including the SDKExceptions thrown above, is rethrown as one SDKException
      // whose message carries the original exception text.
      throw new SDKException("CreateFileService error " + e);
    } finally {
      // The client connection is closed on success, on failure and on the early return alike.
      if (extendedLibraryClient != null) {
        extendedLibraryClient.disconnect();
        extendedLibraryClient.logout();
      }
    }
    return 1;
  }

  /**
   * Returns the value of the first parameter whose key equals key, or null when none does.
   */
  private String findExpressionParameter(List<Parameter> parameters, String key) {
    for (Parameter parameter : parameters) {
      if (key.equals(parameter.getKey())) {
        return parameter.getValue();
      }
    }
    return null; // Fallback
  }

  /**
   * Rollback cleanup called from the transaction callbacks; it opens its own client on the
   * configured library, since execute closes its client in its finally block.
   */
  public void afterCompletion(IContext context, int eventType, String eventName, Element customElement, boolean committed) {
    if (committed) {
      return;
    }
    try {
      ExtendedWellavanDocumentLibrary library = (ExtendedWellavanDocumentLibrary) getServiceDefinition().getValue(FIELD_LIBRARY);
      if (library == null) {
        throw new MissingObjectException("No library found");
      }

      extendedLibraryClient = new ExtendedLibraryClient(context, getConnectionDefinition());
      extendedLibraryClient.gedConnect(library.getId());
      for (WellavanDocumentItem item : createdItems) {
        try {
          // Each item is deleted by two calls, first with false then with true; if either throws,
          // the error is logged and the loop goes on with the next item.
          getClient().gedDeleteItem(item.getIdi(), false);
          getClient().gedDeleteItem(item.getIdi(), true);
        } catch (Exception e) {
          LOGGER.error("Cannot delete item", e);
        }
      }
    } catch (Exception e) {
      // Failures here are only logged, so a failed cleanup never propagates out of the transaction
      // callback.
      LOGGER.error("Cannot delete item", e);
    } finally {
      if (extendedLibraryClient != null) {
        extendedLibraryClient.disconnect();
        extendedLibraryClient.logout();
      }
    }
  }

  /**
   * Builds the folder path and returns its id. The path starts with the system path of the first
   * ${field} holding a Wellavan Document item. The rest of fldParentElementValue is evaluated and
   * split on "@@". The folder is created when missing.
   */
  @Override
  protected String getParentFromValue(IContext context) {
    String path = (String) this.getServiceDefinition().getValue("fldParentElementValue");
    ArrayList<String> arr = new ArrayList<>();

    ExtendedWellavanDocumentItem parentItem = null;

    // On cherche la première expression dont la valeur est un élément Wellavan Document
    String parentExpression = null;
    // Example: with fldParentElementValue "${fldFolder}@@Invoices@@${fldRef}", where fldFolder
    // holds an item with system path [Root, Clients] and fldRef evaluates to A12, the list becomes
    // [Root, Clients, Invoices, A12].
    Collection<String> expressions = StringUtils.findNoRegEx(path, "${", "}");
    for (String expression : expressions) {
      // Each match is taken to include the ${ and } delimiters, which substring strips to get the
      // field name; fields absent from the resource are skipped.
      String fieldName = expression.substring(2, expression.length() - 1);
      if (!this.getResource().exists(fieldName)) {
        continue;
      }
      Object objectValue = this.getResource().getValue(fieldName);
      if (objectValue instanceof ExtendedWellavanDocumentItem) {
        parentItem = (ExtendedWellavanDocumentItem) objectValue;
        parentExpression = expression;
        break;
      }
    }

    // Si un element parent est trouve, on ajoute son chemin a l'arborescence
    if (parentItem != null) {
      // On recupere d'abord son chemin
      List<String> paths = parentItem.getCurrentSystemPath();
      if (paths != null && paths.size() > 0) {
        arr.addAll(paths);
      }

      // On se positionne apres l'expression pour etendre
      // l'arborescence ensuite
      path = path.substring(path.indexOf(parentExpression) + parentExpression.length());
    }

    // Traite la valeur classique (on s'occupe des expressions)
    if (StringUtils.isNotEmpty(path)) {
      // Only the text after the parent expression is evaluated, so anything written before that
      // expression is left out of the path.
      path = evaluateExpressions(path, context, this.getResource());

      // Nettoyage de la chaine de caractere
      if (path.startsWith("@@")) {
        // The separator left right after the parent expression is removed, otherwise split would
        // yield an empty first folder name.
        path = path.substring(2); // 2 = taille du mot clef
      }

      // Concatene au path
      List<String> suffixePaths = Arrays.asList(path.split("@@"));
      if (suffixePaths != null && suffixePaths.size() > 0) {
        arr.addAll(suffixePaths);
      }
    }

    ExtendedWellavanDocumentLibrary library = (ExtendedWellavanDocumentLibrary) getServiceDefinition().getValue(FIELD_LIBRARY);
    // The folder already at this path is used when found; otherwise createBranch creates the path,
    // and null is returned only when both calls return null.
    ExtendedWellavanDocumentItem lastItem = extendedLibraryClient.getWellavanDocumentItemByName(library.getIdAsString(), arr);
    if (lastItem != null) {
      return lastItem.getId();
    }
    lastItem = extendedLibraryClient.createBranch(library.getIdAsString(), arr);
    if (lastItem != null) {
      return lastItem.getId();
    }
    return null;
  }
}

/*
 * Lists the children of a folder in a remote document library as selectable options and publishes
 * them under the elementProtocolURIs output. execute connects a library client to the configured
 * library and resolves the parent through the inherited extractFileParentId. It then lists the
 * children of that item, or the direct children of the library itself when no parent id is found.
 * The client is disconnected and logged out in the finally block whether listing succeeds or
 * throws.
 */
package com.jallera.kit.connectors.services.md;

import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.StringUtils;
import com.wellavan.document.ExtendedLibraryClient;
import com.jallera.kit.connectors.services.md.base.ExtendedServiceConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.wellavan.document.common.beans.ExtendedWellavanDocumentItem;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentLibrary;
import org.w3c.dom.Element;

public class GetElementsService extends ExtendedServiceConnector {

	private static final String OUTPUT_ELEMENTS_PROTOCOLURI = "elementProtocolURIs";

	@SuppressWarnings("unchecked")
	@Override
	public int execute(IContext context, int eventType, String eventName, Element customElement) throws Exception {
		try {
			ExtendedWellavanDocumentLibrary library = (ExtendedWellavanDocumentLibrary) getServiceDefinition().getValue("fldLibrarySelector");
			if(library == null) {
				throw new MissingObjectException("No library found");
			}
			extendedLibraryClient = new ExtendedLibraryClient(context, this.getConnectionDefinition());
			this.extendedLibraryClient.gedConnect(library.getId());
			String parentId = extractFileParentId(context, getResource());
			// Both branches build the output the same way and differ only in whose children are
			// listed: the resolved folder item, or the library.
			if (parentId != null) {
				ExtendedWellavanDocumentItem extendedWellavanDocumentItem = this.extendedLibraryClient.getWellavanDocumentItemById(library.getIdAsString(), parentId);
				List<ExtendedWellavanDocumentItem> extendedWellavanDocumentItems = this.extendedLibraryClient.getWellavanDocumentItemsByParent(extendedWellavanDocumentItem);
				ArrayList<Option> arr = new ArrayList<Option>();
				for (ExtendedWellavanDocumentItem item : extendedWellavanDocumentItems) {
					// Each option keeps the library item as its value and the item's name as its
					// label.
					arr.add(new Option<ExtendedWellavanDocumentItem>(item, item.getName()));
				}
				getServiceOutputs().addOutput(OUTPUT_ELEMENTS_PROTOCOLURI, arr);
			} else {
				List<ExtendedWellavanDocumentItem> extendedWellavanDocumentItems = this.extendedLibraryClient.getWellavanDocumentItemsByParent(library);
				ArrayList<Option> arr = new ArrayList<Option>();
				for (ExtendedWellavanDocumentItem item : extendedWellavanDocumentItems) {
					arr.add(new Option<ExtendedWellavanDocumentItem>(item, item.getName()));
				}
				getServiceOutputs().addOutput(OUTPUT_ELEMENTS_PROTOCOLURI, arr);
			}
		} finally {
			if(extendedLibraryClient != null) {
				extendedLibraryClient.disconnect();
				extendedLibraryClient.logout();
			}
		}
		return 1;
	}

	@Override
	protected String getParentFromValue(IContext context) {
		String path = (String) this.getServiceDefinition().getValue("fldParentElementValue");

		// Only the first ${...} expression in the path is evaluated and replaced. Any later
		// expression stays in the path as literal text.
		Collection<String> expressions = StringUtils.findNoRegEx(path,"${", "}");
		String firstExpression = "";
		if(expressions != null && expressions.size() > 0) {
			firstExpression = expressions.iterator().next();
		}
		String firstExpressionValue = evaluateExpressions(firstExpression, context, this.getResource());
		path = StringUtils.replaceAll(path, firstExpression, firstExpressionValue);

		// The completed path is resolved through browse on the client, and the id of the item it
		// finds is returned as the parent folder id.
		String parentId = this.getClient().browse(path, true).getId();
		return parentId;
	}
}

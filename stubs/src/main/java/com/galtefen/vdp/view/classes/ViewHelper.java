/* Stand-in for the host platform, which is not available here: reads view definitions. */
package com.galtefen.vdp.view.classes;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdp.views.query.Definition;

import java.io.IOException;
import java.io.InputStream;

public class ViewHelper {

	/** The definition of a view's XML form. */
	public static Definition unmarshallView(byte[] xml) {
		return unmarshallView(new java.io.ByteArrayInputStream(xml));
	}

	public static Definition unmarshallView(InputStream input) {
		try {
			org.w3c.dom.Element root = DomReader.stdRead(input.readAllBytes()).getDocumentElement();
			if ("definition".equals(root.getNodeName())) {
				// The host's form: the view element inside the definition element.
				root = com.galtefen.commons.xml.DomHelper.getElement(root, "view");
			}
			return new Definition(root);
		}
		catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The options of an external list: runs the SQL on the connection definition of that name with
	 * the values bound; the first column is the key, the second (else the first) the label. Null
	 * when it fails and the errors are hidden.
	 */
	public static java.util.Collection<com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption> getExternalListValues(String reference, String sql,
			java.util.Collection<com.galtefen.vdp.storage.tool.SqlValue> binds, boolean hideExceptions) {
		java.util.List<com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption> options = new java.util.ArrayList<>();
		com.galtefen.vdoc.connector.domain.ConnectionDefinition definition = com.galtefen.vdoc.VDocManagers.getConnectorManager().getConnectionDefinitionByName(reference);
		try (java.sql.Connection connection = (java.sql.Connection) definition.getConnection(); java.sql.PreparedStatement statement = connection.prepareStatement(sql)) {
			int index = 1;
			for (com.galtefen.vdp.storage.tool.SqlValue bind : binds) {
				com.galtefen.vdp.storage.tool.SQL.setObject(statement, index++, bind);
			}
			try (java.sql.ResultSet rows = statement.executeQuery()) {
				int label = rows.getMetaData().getColumnCount() > 1 ? 2 : 1;
				while (rows.next()) {
					Object key = rows.getObject(1);
					String text = rows.getString(label);
					options.add(new com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption() {

						@Override
						public Object getKey() {
							return key;
						}

						@Override
						public String getLabel() {
							return text;
						}
					});
				}
			}
			return options;
		}
		catch (Exception e) {
			if (hideExceptions) {
				return null;
			}
			throw new IllegalStateException("Cannot read the external list on " + reference + ": " + e.getMessage(), e);
		}
	}
}

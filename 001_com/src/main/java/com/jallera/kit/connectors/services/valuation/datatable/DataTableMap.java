/*
 * Flattens the child rows of a resource's table field into a list of column-to-text maps and
 * serves them through the Aspose Cells data table cursor interface. The constructor does all the
 * work: ValuationHelper resolves the extensions, the table definition and the child resources,
 * ModelUtils reads each cell, and getValue turns it into text. After construction the cursor sits
 * before the first row, so a caller calls next before reading cells and beforeFirst to rewind.
 */
package com.jallera.kit.connectors.services.valuation.datatable;

import com.aspose.cells.ICellsDataTable;
import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.bean.ModelDefinition;
import com.jallera.kit.aspose.bean.TableDefinition;
import com.jallera.kit.aspose.utils.ModelUtils;
import com.jallera.kit.connectors.services.valuation.helpers.ConverterHelper;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * {@link ICellsDataTable} Implementation to map value between vDoc value with Aspose Value
 * 
 */
public class DataTableMap implements ICellsDataTable {

	/**
	 * One HashMap per kept row, keyed by column name. A row whose columns all yielded null is
	 * never added, so the row count can be lower than the number of child resources.
	 */
	private List mapList = new ArrayList();
	/**
	 * Cursor position: -1 before the first row, and equal to size() once next has moved past the
	 * last row.
	 */
	private int index;

	/**
	 * Columns in the iteration order of columnNames, which fixes the indexes get(int) uses. Stays
	 * null when the constructor receives a null resource.
	 */
	private String[] columns;

	/**
	 * Builds one row per child resource of the linked table
	 * 
	 * @param workflow
	 * @param context
	 * @param resource
	 * @param definition
	 * @param interactorName
	 * @param columnNames
	 * @param locale
	 */
	public DataTableMap(IWorkflowModule workflow, IContext context, IResource resource, ModelDefinition definition,
			String interactorName, Collection<String> columnNames, String locale) {

		if (resource != null) {
			if (CollectionUtils.isNotEmpty(columnNames)) {
				int index = 0;
				columns = new String[columnNames.size()];
				for (String columnName : columnNames) {
					columns[index] = columnName;
					index++;
				}

			} else {
				columns = new String[0];
			}

			Collection<String> mapExtension = ValuationHelper.getExtensions(definition, interactorName, resource);
			TableDefinition tableDefinition = (TableDefinition) ValuationHelper.getChildDefinition(definition,
					interactorName);

			// Children are looked up under the table definition's field name when a definition
			// exists, otherwise under the interactor name itself.
			String evaluateTableName = interactorName;
			if (tableDefinition != null) {
				evaluateTableName = tableDefinition.getFieldName();
			}

			Collection<IResource> resources = ValuationHelper.getResources(evaluateTableName, mapExtension, resource);
			if (CollectionUtils.isNotEmpty(resources)) {
				for (IResource childResource : resources) {

					HashMap hm = new HashMap();

					for (String columnName : columns) {

						// With extensions present, the evaluateValues event can veto the child. It
						// is fired once per column, with the same argument each time.
						boolean evaluate = true;
						if (CollectionUtils.isNotEmpty(mapExtension)) {
							evaluate = SDKExtensionHelper.fireBooleanEvent(mapExtension, "evaluateValues",
									new Class[] { IResource.class }, new Object[] { childResource });
						}
						if (evaluate) {
							Object matchedValue = ModelUtils.getValueExtension(workflow, context, tableDefinition,
									mapExtension, childResource, columnName);
							if (matchedValue != null) {

								String fieldName = columnName;
								if (definition != null) {
									fieldName = definition.getFieldName(columnName);
								}
								hm.put(columnName, getValue(workflow, childResource, matchedValue, fieldName, locale));
							}

						}
					}

					if (!hm.isEmpty()) {
						mapList.add(hm);
					}

				}
			}
			index = -1;
		}

	}

	public String[] getColumns() {
		return this.columns;
	}

	public int size() {
		return mapList.size();
	}

	public void beforeFirst() {
		index = -1;
	}

	public Object get(int columnIndex) {
		// Off a valid row this returns Boolean false rather than null. A column index past the
		// array yields null.
		if ((index < 0) || (index >= size())) {
			return Boolean.valueOf(false);
		}
		if (columnIndex >= columns.length) {
			return null;
		}

		return get(columns[columnIndex]);
	}

	/**
	 * Example with two rows: starting from -1, next moves to 0 and then 1, returning true each
	 * time, then moves to 2 and returns false.
	 */
	public boolean next() {
		index++;
		if (index >= mapList.size()) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the current row without a bounds check. A column whose value was null has no key here
	 * and reads as null.
	 */
	public Object get(String columnName) {
		HashMap dataMap = (HashMap) mapList.get(index);
		return dataMap.get(columnName);

	}

	public int getCount() {
		return mapList.size();
	}

	/**
	 * Get value of resource
	 * 
	 * @param workflow
	 * @param resource
	 * @param resourceValue
	 * @param fieldName
	 * @param locale
	 * @return
	 */
	private Object getValue(final IWorkflowModule workflow, final IResource resource, final Object resourceValue,
			final String fieldName, String locale) {
		// Attachments give null, and a single value uses ConverterHelper with toString as the
		// fallback. Collections are joined, and a null input gives an empty string.
		Object value = null;
		if (resourceValue != null) {
			// do nothing for a IAttachment.
			if (resourceValue instanceof IAttachment) {
				return null;
			}

			// In case of single value
			if (!(resourceValue instanceof Collection)) {
				// We create the text value for the resource
				String sValue = ConverterHelper.convertToString(workflow, resource, resourceValue, fieldName, locale);
				if (sValue != null) {
					value = sValue;
				} else {
					value = resourceValue.toString();
				}
			} else {
				// Each element is followed by the configured separator and a space. The separator
				// defaults to a comma.
				String separator = workflow.getConfiguration().getStringProperty(
						"com.jallera.connector.aspose.collection.separator");
				if (StringUtils.isEmpty(separator)) {
					separator = ",";
				}
				final StringBuilder textBuilder = new StringBuilder();

				final Collection values = (Collection) resourceValue;
				final Iterator itValues = values.iterator();
				while (itValues.hasNext()) {
					final Object value2 = itValues.next();
					// do nothing for a IAttachment.
					if (value2 instanceof IAttachment) {
						// An attachment anywhere in the collection discards the whole value, not
						// just that element.
						return null;
					}

					String sValue = ConverterHelper.convertToString(workflow, resource, value2, fieldName, locale);
					if (sValue == null) {
						sValue = value2 != null ? value2.toString() : "";
					}

					textBuilder.append(sValue);
					textBuilder.append(separator);
					textBuilder.append(" ");
				}

				// removing the last separator
				if (values.size() > 0) {
					// Cuts at the last separator, which drops the trailing separator and space.
					// For elements a and b with a comma, the builder holds "a, b, " and the result
					// is "a, b".
					value = textBuilder.substring(0, textBuilder.lastIndexOf(separator));

				} else if (values.isEmpty()) {
					value = "";
				}
			}
		} else {
			value = "";
		}

		return value;
	}
}

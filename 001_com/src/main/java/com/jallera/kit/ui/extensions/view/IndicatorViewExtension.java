/*
 * Turns configured view columns into visual indicators: a progress bar, an image or a coloured
 * block stands in for each cell's raw value. init reads per-view user properties into percentage,
 * value and label maps. onPrepareColumns makes sure every configured column exists in the view. On
 * the first item, onPrepareItem sorts each column into a string or boolean group from the resource
 * definition, then renders the cells of every item. The sorting result, the cached definition and
 * the readPropertyType flag are shared by all later items, so the first item's definition decides
 * how every item is rendered.
 */
package com.jallera.kit.ui.extensions.view;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.view.extensions.ViewItem;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.widgets.CtlHtml;
import com.galtefen.vdp.ui.framework.widgets.CtlImage;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.jallera.kit.utils.Maps;
import com.jallera.kit.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndicatorViewExtension extends BaseViewExtension
{
	private final static Logger LOG = Logger.getLogger(IndicatorViewExtension.class);

	/**
	 * Every configuration key is this prefix plus the view name plus a suffix such as
	 * ".column.names" or ".column.<name>.label".
	 */
	public static String INDICATORS_BEHAVIOR_PREFIX = "vdoc.kit.behaviors.indicators.";

	/**
	 * Stays null unless init finds a column list, and each callback returns early while it is null
	 * or empty.
	 */
	private List<String> columnNames;

	// Table of colum : value :color link(value: ":value"),
	private Map<String, Map<String, String>> percentageMap = new HashMap<>();

	// Table of colum : value :color/:image name:image name (value ":value"),
	private Map<String, Map<String, String>> valuesMap = new HashMap<>();

	// Table of colum : value :image name (value ":value")
	private Map<String, Map<String, String>> labelsMap = new HashMap<>();

	/**
	 * Becomes true after the first item has been processed, so column sorting happens only once.
	 */
	private boolean readPropertyType = false;

	/**
	 * Filled lazily by readPropertyType, unlike percentageList, which init fills.
	 */
	private List<String> stringPropertyList = new ArrayList<>();

	private List<String> booleanPropertyList = new ArrayList<>();

	private List<String> percentageList = new ArrayList<>();

	/**
	 * Resolved from the first resource seen and reused for all later items.
	 */
	private IResourceDefinition resourceDefinition = null;

	@Override
	@SuppressWarnings("unchecked")
	public void init()
	{
		super.init();

		CtlAbstractView view = getView();
		if (view == null)
		{
			return;
		}

		ICatalog catalog = ViewUtils.getCatalog(getView());
		String viewName = ViewUtils.getViewName(getView());
		if (catalog == null || StringUtils.isEmpty(viewName))
		{
			return;
		}

		IConfiguration configuration = catalog.getConfiguration();

		// The plural key ".column.names" wins, and the singular ".column.name" is read only when
		// the plural key is empty.
		String columnsNamesParameter = configuration.getStringUserProperty(INDICATORS_BEHAVIOR_PREFIX + viewName + ".column.names");
		if (StringUtils.isEmpty(columnsNamesParameter))
		{
			columnsNamesParameter = configuration.getStringUserProperty(INDICATORS_BEHAVIOR_PREFIX + viewName + ".column.name");
		}

		// if no configure columns
		if (StringUtils.isEmpty(columnsNamesParameter)) { return; }

		// Entries are separated by ';', so "status;progress" yields the columns "status" and
		// "progress".
		columnNames = Arrays.asList(columnsNamesParameter.split(";"));

		if (CollectionUtils.isEmpty(columnNames)) { return; }

		for (String columnName : columnNames)
		{
			String mappedValues = configuration.getStringUserProperty(INDICATORS_BEHAVIOR_PREFIX + viewName + ".column." + columnName);

			if (StringUtils.isNotEmpty(mappedValues))
			{
				Map<String, String> columValuesMap;
				// A value beginning with "%" marks a percentage column whose map holds the maximum
				// under the key "%".
				if (mappedValues.startsWith("%"))
				{
					if (mappedValues.equals("%"))
					{
						// the maximum is taken from the highest key of the range list of the same name
						try
						{
							com.galtefen.vdp.lists.domain.List domainList = (com.galtefen.vdp.lists.domain.List) getWorkflowModule().getList(getWorkflowModule().getSysadminContext(), catalog, columnName);
							// For a list of type 800 with keys "25", "50" and "75", the loop below
							// turns "%" into "%|75".
							if (domainList != null && domainList.getType() == 800)
							{
								int max = 0;
								Collection<IOptionList.IOption> options = CollectionUtils.cast(domainList.getOptions(), IOptionList.IOption.class);
								for (IOptionList.IOption option : options)
								{
									int curs = stringToInt((String) option.getKey());
									max = Math.max(curs, max);
								}
								mappedValues = "%|" + max;
							}
						}
						catch (Exception ignore)
						{

						}
						// Reached with "%" unchanged when the list is missing, has another type,
						// or any lookup or parse fails; the maximum then defaults to 100.
						if (mappedValues.equals("%"))
						{
							mappedValues = "%|100";
						}
					}
					// Entries are split on ';' and each key from its value on a regex-escaped
					// pipe, so "%|75" gives key "%" and value "75".
					columValuesMap = Maps.asMap(mappedValues, ";", "\\|");
					percentageMap.put(columnName, columValuesMap);
					percentageList.add(columnName);
				}
				else
				{
					columValuesMap = Maps.asMap(mappedValues, ";", "\\|");
					valuesMap.put(columnName, columValuesMap);
				}
			}

			// Labels live under a separate ".label" key and are used only as image tooltips.
			String mappedLabels = configuration.getStringUserProperty(INDICATORS_BEHAVIOR_PREFIX + viewName + ".column." + columnName + ".label");
			if (StringUtils.isNotEmpty(mappedLabels))
			{
				Map<String, String> mappedLabelsMap = Maps.asMap(mappedLabels, ";", "\\|");
				labelsMap.put(columnName, mappedLabelsMap);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPrepareColumns(List viewModelColumns)
	{
		super.onPrepareColumns(viewModelColumns);

		if (CollectionUtils.isEmpty(columnNames)) { return; }

		for (String column : columnNames)
		{
			boolean columnToAdd = true;
			for (ViewModelColumn viewModelColumn : (List<ViewModelColumn>) viewModelColumns)
			{
				// Whether the column already exists or is newly appended, it ends up with type -1
				// so that it can hold the widgets set in onPrepareItem.
				if (StringUtils.equals(column, viewModelColumn.getName()))
				{
					viewModelColumn.setType(-1);
					columnToAdd = false;
					break;
				}
			}
			if (columnToAdd)
			{
				@SuppressWarnings({ "unchecked" })
				ViewModelColumn columnItem = new ViewModelColumn(column, "", -1);

				// Inserting at size() appends the new column after all existing ones.
				viewModelColumns.add(viewModelColumns.size(), columnItem);
			}
		}
	}

	@Override
	public void onPrepareItem(ViewItem viewItem)
	{
		if (CollectionUtils.isEmpty(columnNames)) { return; }

		try
		{
			ViewModelItem viewModelItem = viewItem.getViewModelItem();
			IResource resource = viewItem.getResource();

			for (String columnName : columnNames)
			{
				// Sorting needs a real resource, so it runs during the first item's loop instead
				// of in init.
				if (!readPropertyType)
				{
					readPropertyType(resource, columnName);
				}

				Object o = null;

				// Percentage columns are tested first, and readPropertyType keeps them out of the
				// string list, so they always render as progress bars.
				if (percentageList.contains(columnName))
				{
					String percentageValue = (String) resource.getValue(columnName);
					if (StringUtils.isNotEmpty(percentageValue) && percentageMap.get(columnName) != null)
					{
						String max = percentageMap.get(columnName).get("%");
						if (StringUtils.isEmpty(max))
						{
							max = "100";
						}
						try
						{
							// With map value "75" and cell "40 %", stringToInt gives 75 and 40,
							// producing a progress bar with max 75, value 40 and title "40 %".
							o = new CtlHtml("<progress max=\"" + stringToInt(max) + "\" value=\"" + stringToInt(percentageValue) + "\" title=\""
									+ percentageValue + "\"></progress>");
						}
						catch (NumberFormatException ignore)
						{
							// a non-integer percentage leaves only this cell unrendered
						}
					}
				}
				else if (stringPropertyList.contains(columnName))
				{
					String stringValue = (String) resource.getValue(columnName);

					if (StringUtils.isNotEmpty(stringValue) && valuesMap.get(columnName) != null)
					{
						// The mapping is looked up with the raw cell text, so an unmapped value
						// leaves the cell unchanged.
						String value = valuesMap.get(columnName).get(stringValue);

						if (StringUtils.isNotEmpty(value))
						{
							// "ok.png" is shown as an image from the skin folder, while "#00ff00"
							// contains no dot and becomes a background colour.
							if (displayImageWidget(value))
							{
								o = new CtlImage("skins/$skins$/images/mandatory/" + value);
								if (labelsMap.get(columnName) != null)
								{
									String label = labelsMap.get(columnName).get(stringValue);
									if (StringUtils.isNotEmpty(label))
									{
										((CtlImage) o).setTitle(getView().getStaticString(label));
									}
								}
							}
							else
							{
								o = new CtlHtml("<p style=\"background-color: " + value + "\"></br></p>");
							}
						}
					}
				}

				else if (booleanPropertyList.contains(columnName))
				{
					boolean booleanValue = false;
					// A null value counts as false, so the mapping is looked up under "true" or
					// "false".
					if (resource.getValue(columnName) != null)
					{
						booleanValue = (Boolean) resource.getValue(columnName);
					}
					String sBbooleanValue = valuesMap.get(columnName) != null ? valuesMap.get(columnName).get(Boolean.toString(booleanValue)) : null;

					if (valuesMap.get(columnName) != null && StringUtils.isNotEmpty(sBbooleanValue))
					{
						if (displayImageWidget(sBbooleanValue))
						{
							o = new CtlImage("skins/$skins$/images/mandatory/" + sBbooleanValue);
							if (labelsMap.get(columnName) != null)
							{
								// In this branch the label key is the mapped image name, not the
								// boolean text.
								String label = labelsMap.get(columnName).get(sBbooleanValue);
								if (StringUtils.isNotEmpty(label))
								{
									((CtlImage) o).setTitle(getView().getStaticString(label));
								}
							}
						}
						else
						{
							o = new CtlHtml("<p style=\"background-color: " + sBbooleanValue + "\"></br></p>");
						}
					}
				}

				// Cells with no matching rule keep the value the view already set.
				if (o != null)
				{
					viewModelItem.setValue(columnName, o);
				}
			}
			// Set only after every column of the first item has been sorted.
			readPropertyType = true;

		}
		catch (Exception e)
		{
			// Any other failure is rethrown as SDKException.
			throw new SDKException(e);
		}
	}

	/**
	 * Removes every '%' and trims, so "25 %" gives 25; empty or null gives 0, and other
	 * non-numeric text throws NumberFormatException.
	 */
	private int stringToInt(String string)
	{
		if (StringUtils.isNotEmpty(string))
		{
			string = string.replace("%", "").trim();
			return Integer.parseInt(string);
		}
		return 0;
	}

	/**
	 * Workflow instances take the definition from their workflow and other resources take their
	 * own. Property type 3 joins the string list unless the column is a percentage, type 12 joins
	 * the boolean list, and any other type leaves the column unrendered.
	 */
	private void readPropertyType(IResource resource, String columnName)
	{
		if (resourceDefinition == null)
		{
			if (resource instanceof IWorkflowInstance)
			{
				resourceDefinition = ((WorkflowInstance) resource).getWorkflow().getResourceDefinition();

			}
			else
			{
				resourceDefinition = resource.getDefinition();
			}
		}
		IProperty property = resourceDefinition.getProperty(columnName);

		if (property != null && property.getType() == 3)
		{
			if (!this.percentageList.contains(columnName))
			{
				stringPropertyList.add(columnName);
			}
		}
		else if (property != null && property.getType() == 12)
		{
			booleanPropertyList.add(columnName);
		}
	}

	/**
	 * Needs a dot after the first character, so "ok.png" is an image but ".png" or "red" is not.
	 */
	private boolean displayImageWidget(String value)
	{
		if (StringUtils.isNotEmpty(value))
		{
			if (value.indexOf(".") > 0)
			{
				return true;
			}
		}
		return false;
	}
}

/*
 * Formats numeric columns of a view for display, with a separate float, big-decimal or double
 * format for each kind. init builds the three formats and reads, for each kind, a
 * semicolon-separated list of column names from the catalog configuration for this view. A kind
 * with no configured list is filled instead from the first item's resource definition, by property
 * type. onPrepareItem then replaces each listed non-null value with its formatted text, turns the
 * grouping separator into a space and right-aligns the column.
 */
package com.jallera.kit.ui.extensions.view;

import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.view.extensions.ViewItem;
import com.jallera.kit.utils.NumberFormatUtils;
import com.jallera.kit.utils.ViewUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FormattedNumberViewExtension extends BaseViewExtension
{
    private static final Logger  LOG                                                = Logger.getLogger(FormattedNumberViewExtension.class);

    /**
     * The full key is this prefix, the view name and ".column.names", e.g.
     * "vdoc.kit.behaviors.float.formatter.orders.column.names"; the two prefixes below follow the
     * same pattern.
     */
    public static String         FORMATTED_FLOAT_NUMBER_VIEW_EXTENSION_PREFIX       = "vdoc.kit.behaviors.float.formatter.";

    public static String         FORMATTED_BIG_DECIMAL_NUMBER_VIEW_EXTENSION_PREFIX = "vdoc.kit.behaviors.bigdecimal.formatter.";

    public static String         FORMATTED_DOUBLE_NUMBER_VIEW_EXTENSION_PREFIX      = "vdoc.kit.behaviors.double.formatter.";

    /**
     * True until the first item has been prepared; property detection runs only at that point.
     */
    protected boolean            first;

    protected List<String>       floatPropertyList;

    protected List<String>       bigDecimalPropertyList;

    protected List<String>       doublePropertyList;

    protected DecimalFormat      decimalFormat;

    protected DecimalFormat      bigDecimalFormat;

    protected DecimalFormat      doubleFormat;

    /**
     * Starts true and is cleared in init when no float list is configured, and false then means
     * the float columns are detected from the first item. The other two flags work the same way
     * for their kinds.
     */
    protected boolean            isFormattedFloatProperty                           = true;

    protected boolean            isFormattedBigDecimalProperty                      = true;

    protected boolean            isFormattedDoubleProperty                          = true;

    @Override
    public void init()
    {
        super.init();
        this.first = true;
        this.floatPropertyList = new ArrayList<String>();
        this.bigDecimalPropertyList = new ArrayList<String>();
        this.doublePropertyList = new ArrayList<String>();
        // All three formats are built from one set of symbols taken from the portal module.
        DecimalFormatSymbols symbols = NumberFormatUtils.initializeDecimalFormatSymbols(getPortalModule());
        decimalFormat = NumberFormatUtils.getFloatFormat(getPortalModule(), symbols);
        bigDecimalFormat = NumberFormatUtils.getBigDecimalFormat(getPortalModule(), symbols);
        doubleFormat = NumberFormatUtils.getDoubleFormat(getPortalModule(), symbols);
        ICatalog catalog = ViewUtils.getCatalog(getView());
        String viewName = ViewUtils.getViewName(getView());
        // Without a catalog or a view name no key is read. The flags then stay true and the lists
        // stay empty, so no column is formatted and none is detected.
        if (catalog != null && !StringUtils.isEmpty(viewName))
        {
            IConfiguration configuration = catalog.getConfiguration();
            String floatColumnsNamesParameter = configuration.getStringUserProperty(FORMATTED_FLOAT_NUMBER_VIEW_EXTENSION_PREFIX + viewName + ".column.names");
            // Because this behavior can be not parametered
            if (StringUtils.isEmpty(floatColumnsNamesParameter))
            {
                isFormattedFloatProperty = false;
            }
            if (isFormattedFloatProperty)
            {
                // Names are split on ";" and trimmed, so "amount; total" gives "amount" and
                // "total". An empty part, as in "amount;;total", is kept as an empty name.
                List<String> floatColumnNames = Arrays.asList(floatColumnsNamesParameter.split(";"));
                for (String columnName : floatColumnNames)
                {
                    floatPropertyList.add(columnName.trim());
                }
            }
            String bigDecimalColumnsNamesParameter = configuration.getStringUserProperty(FORMATTED_BIG_DECIMAL_NUMBER_VIEW_EXTENSION_PREFIX + viewName +
                    ".column.names");
            if (StringUtils.isEmpty(bigDecimalColumnsNamesParameter))
            {
                isFormattedBigDecimalProperty = false;
            }
            if (isFormattedBigDecimalProperty)
            {
                List<String> bigDecimalColumnNames = Arrays.asList(bigDecimalColumnsNamesParameter.split(";"));
                for (String columnName : bigDecimalColumnNames)
                {
                    bigDecimalPropertyList.add(columnName.trim());
                }
            }
            String doubleColumnsNamesParameter = configuration.getStringUserProperty(FORMATTED_DOUBLE_NUMBER_VIEW_EXTENSION_PREFIX + viewName + ".column.names");
            if (StringUtils.isEmpty(doubleColumnsNamesParameter))
            {
                isFormattedDoubleProperty = false;
            }
            if (isFormattedDoubleProperty)
            {
                List<String> doubleColumnNames = Arrays.asList(doubleColumnsNamesParameter.split(";"));
                for (String columnName : doubleColumnNames)
                {
                    doublePropertyList.add(columnName.trim());
                }
            }
        }
    }

    public void onPrepareItem(ViewItem viewitem)
    {
        if (first)
        {
            // Detection runs only if at least one kind is unconfigured, and it fills only those
            // kinds; a configured list is never extended from the definition.
            if (!isFormattedFloatProperty || !isFormattedBigDecimalProperty || !isFormattedDoubleProperty)
            {
                try
                {
                    // Properties come from the first item's resource definition only, so later
                    // items with another definition are not inspected.
                    Collection<? extends IProperty> properties = viewitem.getResource().getDefinition().getProperties();
                    for (IProperty property : properties)
                    {
                        // Type codes 2, 16 and 13 select the float, big-decimal and double lists
                        // in turn; a property goes into at most one list.
                        int type = property.getType();
                        if (!isFormattedFloatProperty && type == 2)
                        {
                            floatPropertyList.add(property.getName());
                        }
                        else if (!isFormattedBigDecimalProperty && type == 16)
                        {
                            bigDecimalPropertyList.add(property.getName());
                        }
                        else if (!isFormattedDoubleProperty && type == 13)
                        {
                            doublePropertyList.add(property.getName());
                        }
                    }

                }
                catch (WorkflowModuleException e)
                {
                    LOG.error("Error in FormattedNumberViewExtension.onPrepareItem method : " + e.getClass() + " - " + e.getMessage(), e);
                }
            }
            // Cleared even after a failure, so detection is not retried on later items.
            first = false;
        }

        // A null format skips its whole kind. Values are read as Number and replaced in the view
        // model by a String, and a null value is left as it is.
        if (decimalFormat != null)
        {
            for (String propertyName : floatPropertyList)
            {
                Number number = (Number) viewitem.getViewModelItem().getValue(propertyName);
                if (number != null)
                {
                    String value = decimalFormat.format(number);
                    // The format's grouping character is replaced with a space. For example, with
                    // a comma separator, "1,234,567.8" becomes "1 234 567.8".
                    viewitem.getViewModelItem().setValue(propertyName, value.replace(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator(), ' '));
                    // Alignment is forced on the column each time a value in it is formatted.
                    getModel().getColumnByName(propertyName).forceAlign("right");
                }
            }
        }

        if (bigDecimalFormat != null)
        {
            for (String propertyName : bigDecimalPropertyList)
            {
                Number number = (Number) viewitem.getViewModelItem().getValue(propertyName);
                if (number != null)
                {
                    String value = bigDecimalFormat.format(number);
                    // Same replacement as for floats, using the big-decimal format's own grouping
                    // separator.
                    viewitem.getViewModelItem().setValue(propertyName, value.replace(bigDecimalFormat.getDecimalFormatSymbols().getGroupingSeparator(), ' '));
                    getModel().getColumnByName(propertyName).forceAlign("right");
                }
            }
        }

        if (doubleFormat != null)
        {
            for (String propertyName : doublePropertyList)
            {
                Number number = (Number) viewitem.getViewModelItem().getValue(propertyName);
                if (number != null)
                {
                    String value = doubleFormat.format(number);
                    // Same replacement again, using the double format's own grouping separator.
                    viewitem.getViewModelItem().setValue(propertyName, value.replace(doubleFormat.getDecimalFormatSymbols().getGroupingSeparator(), ' '));
                    getModel().getColumnByName(propertyName).forceAlign("right");
                }
            }
        }
    }

}

/*
 * Counts the elements of a list that match one comparison value under a named operator, and
 * returns that count. Operator names are matched without regard to case. An unknown name throws
 * before any element is read. A number value is compared through a ScriptTool. A string value is
 * compared only with string elements, ignoring case. Any other pairing of value and element is
 * skipped and not counted.
 */
package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.storage.tool.ScriptTool;
import com.galtefen.vdp.utils.StringUtils;

import java.util.List;

public class FunctionUtils {

    private static final Logger LOG = Logger.getLogger(FunctionUtils.class);

    /**
     *
     * This function measure the number of occurs of condition when compare the value agrument with the
     * element inside the array argument.
     *   
     * @param array
     * @param operatorName
     * @param operatorValue
     * @return
     */
    public static int countIf(List<Object> array, String operatorName, Object operatorValue) {
        // A null or empty list, or an empty operator name, returns 0 before the operator name is
        // checked, so an invalid name is not reported in these cases.
        if (array == null || array.size() == 0 || StringUtils.isEmpty(operatorName)) {
            return 0;
        }
        if (!StringUtils.equalsIgnoreCase("equals", operatorName) && !StringUtils.equalsIgnoreCase("notEquals", operatorName) && !StringUtils.equalsIgnoreCase("greaterThan", operatorName) && !StringUtils.equalsIgnoreCase("greaterOrEquals", operatorName) && !StringUtils.equalsIgnoreCase("lowerThan", operatorName)
                && !StringUtils.equalsIgnoreCase("lowerOrEquals", operatorName) && !StringUtils.equalsIgnoreCase("contains", operatorName)) {
            throw new IllegalArgumentException("The 'opertaorName' argument is invalid. values possible (\"equals\", \"notEquals\", \"greaterThan\", \"greaterOrEquals\", \"lowerThan\", \"lowerOrEquals\", \"contains\"");
        }
        int count = 0;
        // One ScriptTool is created per call and reused for every element.
        ScriptTool scriptTool = new ScriptTool();
        for (Object item : array) {
            // With a number value, every element goes to the ScriptTool whatever its type, and
            // "contains" has no numeric branch, so it counts nothing here.
            if (operatorValue instanceof Number) {
                // If a comparison throws for one element, that element is not counted and the loop
                // goes on to the next one.
                try {
                    if (StringUtils.equalsIgnoreCase("equals", operatorName)) {
                        if (scriptTool.equalNumber(operatorValue, item)) {
                            count++;
                        }
                    } else if (StringUtils.equalsIgnoreCase("notEquals", operatorName)) {
                        if (!scriptTool.equalNumber(operatorValue, item)) {
                            count++;
                        }
                    } else if (StringUtils.equalsIgnoreCase("greaterThan", operatorName)) {
                        if (scriptTool.greaterThanNumber(item, operatorValue)) {
                            count++;
                        }
                    } else if (StringUtils.equalsIgnoreCase("greaterOrEquals", operatorName)) {
                        if (scriptTool.greaterThanEqNumber(item, operatorValue)) {
                            count++;
                        }
                    } else if (StringUtils.equalsIgnoreCase("lowerThan", operatorName)) {
                        // "lowerThan" has no method of its own. It uses the greater-than test with
                        // the two arguments swapped, so the value is passed first and the element
                        // second.
                        if (scriptTool.greaterThanNumber(operatorValue, item)) {
                            count++;
                        }
                    } else if (StringUtils.equalsIgnoreCase("lowerOrEquals", operatorName)) {
                        // "lowerOrEquals" likewise reuses the greater-or-equal test with the
                        // arguments swapped.
                        if (scriptTool.greaterThanEqNumber(operatorValue, item)) {
                            count++;
                        }
                    }
                } catch (Exception e) {
                    // Not a valid number
                }
            } else if (operatorValue instanceof String && item instanceof String) {
                if (StringUtils.equalsIgnoreCase("equals", operatorName)) {
                    if (StringUtils.equalsIgnoreCase((String) operatorValue, (String) item)) {
                        count++;
                    }
                } else if (StringUtils.equalsIgnoreCase("notEquals", operatorName)) {
                    if (!StringUtils.equalsIgnoreCase((String) operatorValue, (String) item)) {
                        count++;
                    }
                } else if (StringUtils.equalsIgnoreCase("contains", operatorName)) {
                    // Both sides are lower-cased before the substring test. For example, value
                    // "AB" and item "xAby" become "ab" and "xaby", so the item counts.
                    if (((String) item).toLowerCase().contains(((String) operatorValue).toLowerCase())) {
                        count++;
                    }
                }
            }

        }
        return count;
    }
}

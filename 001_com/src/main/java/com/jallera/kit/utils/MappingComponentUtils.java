package com.jallera.kit.utils;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.DateUtils;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.workflow.classes.FormulaContext;
import com.galtefen.vdp.workflow.classes.FormulaResource;
import com.jallera.kit.ui.providers.mappings.formula.ResourceFormulaContext;
import com.jallera.kit.ui.providers.mappings.formula.WorkflowInstanceFormulaContext;

import java.math.BigDecimal;

// USE THIS CLASS TO DEVELOP SPECIFIC METHOD FOR Mappings custom components.
public class MappingComponentUtils {

    private static final Logger LOG = Logger.getLogger(MappingComponentUtils.class);

    /**
     * Get the Target Value 
     * 
     * @param context
     *            IContext
     * @param expression
     *            Expression
     * @param columnName
     *            The name of the SQL data field
     * @param resource
     *            the resource
     * @param databaseGenericResource
     *            the genericResource
     *            
     * @return the target value
     */
    public static Object getTargetValue(IContext context, Expression expression, String columnName, IResource resource, IResource databaseGenericResource) throws WorkflowModuleException {
        // The default result is databaseGenericResource itself. It is returned when there is no
        // expression or operand type, when the type is not handled, or when dataType is not
        // recognised.
        Object returnValue = databaseGenericResource;

        if (expression != null && expression.getRightOperandType() != null) {

            if (expression.getRightOperandType().intValue() == 2) {
                // For type 2, a null databaseGenericResource leaves the result null.
                if (databaseGenericResource != null) {

                    // if both left and right operands are the same (source and target equals)
                    if (StringUtils.equals(expression.getLeftOperandValue(), columnName)) {
                        // get the dbColumnValue value.
                        returnValue = databaseGenericResource.getValue("dbColumnValue");
                    } else {

                        // Default behavior
                        // rightOperand represents a property name of the resource
                        returnValue = databaseGenericResource.getValue(expression.getRightOperandValue());
                    }
                }
            } else if (expression.getRightOperandType().intValue() == 1) {
                // rightOperand represents a typed value of the property.
                String value = expression.getRightOperandValue();
                // dataType names are matched with case. The codes passed must match the branches
                // in parsePropertyValue. For example, "IUser" gives (1, 2), a user lookup, while
                // "Number" gives (1, -1), which is Long.parseLong.
                String dataType = expression.getRightOperandValueType();
                if (com.galtefen.vdp.utils.StringUtils.equals("Date", dataType)) {
                    returnValue = parsePropertyValue(value, 4, -1);
                } else if (com.galtefen.vdp.utils.StringUtils.equals("String", dataType) || com.galtefen.vdp.utils.StringUtils.equals("ListValue", dataType)) {
                    returnValue = value;
                } else if (com.galtefen.vdp.utils.StringUtils.equals("Boolean", dataType)) {
                    returnValue = parsePropertyValue(value, 12, -1);
                } else if (com.galtefen.vdp.utils.StringUtils.equals("BigDecimal", dataType)) {
                    returnValue = parsePropertyValue(value, 16, -1);
                } else if (com.galtefen.vdp.utils.StringUtils.equals("Number", dataType)) {
                    returnValue = parsePropertyValue(value, 1, -1);
                } else if (com.galtefen.vdp.utils.StringUtils.equals("Decimal", dataType)) {
                    returnValue = parsePropertyValue(value, 2, -1);
                } else if (com.galtefen.vdp.utils.StringUtils.equals("IUser", dataType)) {
                    returnValue = parsePropertyValue(value, 1, 2);
                } else if (com.galtefen.vdp.utils.StringUtils.equals("IOrganization", dataType)) {
                    returnValue = parsePropertyValue(value, 1, 5);
                } else if (com.galtefen.vdp.utils.StringUtils.equals("ILocalization", dataType)) {
                    returnValue = parsePropertyValue(value, 1, 4);
                }
            } else if (expression.getRightOperandType().intValue() == 4) {
                // rightOperand represents a formula to apply
                String formulaStr = expression.getRightOperandValue();
                // An empty formula leaves the default result in place.
                if (com.galtefen.vdp.utils.StringUtils.isNotEmpty(formulaStr)) {

                    Formula formula = new Formula(formulaStr);
                    try {
                        FormulaContext formulaContext;
                        // With no context, the formula runs with a null user.
                        IUser user = null;
                        if (context != null) {
                            user = context.getUser();
                        }

                        // The formula only runs when databaseGenericResource is present. Otherwise
                        // the result stays null.
                        if (databaseGenericResource != null) {

                            // Workflow instances get their own formula context. Any other
                            // resource, null included, uses ResourceFormulaContext.
                            if (resource instanceof IWorkflowInstance) {
                                formulaContext = new WorkflowInstanceFormulaContext(user, (IWorkflowInstance) resource, databaseGenericResource);

                            } else {
                                formulaContext = new ResourceFormulaContext(user, resource, databaseGenericResource);
                            }
                            returnValue = formula.execute(new FormulaResource(formulaContext));
                        }

                    } catch (VDocException e) {
                        throw e;
                    }
                }
            } else if (expression.getRightOperandType().intValue() == 8) {
                // Type 8 returns the right operand text unchanged.
                returnValue = expression.getRightOperandValue();
            }
        }

        return returnValue;
    }

    /**
     * Retrieve an object or a Date instance depending on property Type. Also only retrieve user instances in the case of its a user property type.
     * 
     * @param propertyValue
     *            the property value
     * @param propertyType
     *            the property type
     * @param propertyElementType
     *            the property element type
     * @return Object the property value as object, the raw value for an unknown type, or NULL if the value is empty
     */
    protected static Object parsePropertyValue(String propertyValue, int propertyType, int propertyElementType) {
        // An empty value returns null. Parse failures are not caught: bad text for BigDecimal,
        // Long or Float throws NumberFormatException.
        if (StringUtils.isEmpty(propertyValue)) {
            return null;
        }
        // Parse as Date Property.
        if (4 == propertyType) {
            return (DateUtils.parseDate(propertyValue));
        }
        // Parse user property
        else if (1 == propertyType && 2 == propertyElementType) {
            // The type-1 lookups by element type must come before the plain type-1 branch.
            // Otherwise a user name would reach Long.parseLong and throw.
            return (VDocManagers.getDirectoryManager().getUser(propertyValue));
        }// Parse organization property
        else if (1 == propertyType && 5 == propertyElementType) {
            return (VDocManagers.getDirectoryManager().getOrganization(propertyValue));
        }// Parse localization property value
        else if (1 == propertyType && 4 == propertyElementType) {
            return (VDocManagers.getDirectoryManager().getLocalization(propertyValue));
        } // Parse BigDecimal
        else if (16 == propertyType) {
            return (new BigDecimal(propertyValue));
        } // parse Long Property.
        else if (1 == propertyType) {
            return (Long.parseLong(propertyValue));
        } // Parse Float Property.
        else if (2 == propertyType) {
            return (Float.parseFloat(propertyValue));
        } // parse boolean property
        else if (12 == propertyType) {
            // Only "true", in any case, gives true. "yes" or "1" gives false.
            return (StringUtils.equalsIgnoreCase(propertyValue, "true"));
        }

        // An unhandled type code returns the raw string.
        return (propertyValue);
    }
}

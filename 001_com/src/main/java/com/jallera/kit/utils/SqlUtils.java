package com.jallera.kit.utils;

import com.galtefen.commons.filters.Filter;
import com.galtefen.commons.filters.FilterGroup;
import com.galtefen.commons.filters.Operator;
import com.galtefen.commons.filters.PropertyFilter;
import com.galtefen.commons.filters.PropertyToPropertyFilter;
import com.galtefen.commons.filters.ValueToValueFilter;
import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.storage.tool.SqlValue;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.view.request.constraints.SQLWhereData;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("UnusedDeclaration")
public class SqlUtils {

    /**
     * A column name and its alias as parsed from a select list. Both are trimmed, and the alias
     * equals the name when none is given.
     */
    public static class ColumnDefinition {
        public final static String SEPARATOR = ",";
        public final static String ALIAS = " as ";
        public String name;
        public String alias;

        /**
         * name must not be null.
         */
        public ColumnDefinition(String name) {
            this.name = name.trim();
            this.alias = name.trim();
        }

        public ColumnDefinition(String name, String alias) {
            this(name);
            this.alias = alias.trim();
        }
    }

    public static String parseTable(String sql) {
        sql = sql.trim();
        String from = "from";

        final int indexFrom = sql.toLowerCase().indexOf(" from ");
        if (indexFrom > 0) {
            from = sql.substring(indexFrom + 1, indexFrom + 1 + from.length());
        }

        // The keyword must be followed by whitespace and then a run of non-space characters.
        final Matcher matcher = Pattern.compile("(?is)\\b(?:" + from + ")\\s+(\\w+)+\\S+").matcher(sql);
        if (matcher.find()) {
            final String fromValue = matcher.group().trim();
            final List<String> tableNames = Arrays.asList(fromValue.substring("from".length()).trim().split("\\."));
            if (tableNames.isEmpty()) {
                return fromValue.substring("from".length());
            }
            return tableNames.get(tableNames.size() - 1);
        }
        // No "from" followed by a name gives an empty string.
        return "";
    }

    public static String parseColumnsAsString(String sql) {
        sql = sql.trim();
        if (sql.toLowerCase().indexOf("select ") >= 0 && sql.toLowerCase().indexOf("from") > 0) {
            // The cut always skips the first seven characters, so the query is expected to begin
            // with "select ". The end is the first "from" found in lower case anywhere after
            // position 0. Example: "select a, b as x from t" gives " a, b as x ".
            return sql.substring("select ".length(), sql.toLowerCase().indexOf("from"));
        }
        return "";
    }

    /**
     * Returns an empty list for a null or empty query. Example: "select t.a, b AS x from t" gives
     * a/a and b/x.
     */
    public static List<ColumnDefinition> parseColumns(String sql) {
        List<ColumnDefinition> arrColumnDefinitions = new ArrayList<ColumnDefinition>();

        if (StringUtils.isNotEmpty(sql)) {
            // When the query has no select/from pair this is "", and splitting "" yields one empty
            // element, so the list then holds a single column with an empty name and alias.
            String columns = parseColumnsAsString(sql);
            List<String> arrStringColumns = Arrays.asList(columns.split(ColumnDefinition.SEPARATOR));

            String name;
            String alias;

            for (String stringColumn : arrStringColumns) {
                // A table qualifier is dropped by keeping only the text after the last dot.
                // Example: " t.a" becomes "a".
                if (stringColumn.contains(".")) {
                    stringColumn = stringColumn.substring(stringColumn.lastIndexOf(".") + 1, stringColumn.length());
                }

                // The alias keyword must have a space on each side and is matched
                // case-insensitively. Positions found in the lower-cased copy are used on the
                // original string, which relies on both having the same length.
                if (!stringColumn.toLowerCase().contains(ColumnDefinition.ALIAS)) {
                    arrColumnDefinitions.add(new ColumnDefinition(stringColumn));
                } else {
                    // Every closing parenthesis is removed from the name part; opening ones are
                    // kept.
                    name = stringColumn.substring(0, stringColumn.toLowerCase().lastIndexOf(ColumnDefinition.ALIAS));
                    if (name.indexOf(")") >= 0) {
                        name = StringUtils.replaceAll(name, ")", "");
                    }
                    alias = stringColumn.substring(stringColumn.toLowerCase().lastIndexOf(ColumnDefinition.ALIAS) + ColumnDefinition.ALIAS.length(), stringColumn.length());
                    arrColumnDefinitions.add(new ColumnDefinition(name, alias));
                }
            }
        }
        return arrColumnDefinitions;
    }

    public static List<String> parseParameters(String query) {

        List<String> validParameters = new ArrayList<String>();

        // Line breaks become spaces before matching.
        String queryParameter = query.replace("\r", " ");
        queryParameter = queryParameter.replace("\n", " ");
        queryParameter = queryParameter.trim();

        List<String> parameters = new ArrayList<String>();

        Matcher matcher = Pattern.compile("(@[a-zA-Z\\d\\_]*)").matcher(queryParameter);
        while (matcher.find()) {
            parameters.add(matcher.group().substring(1));
        }

        for (String validParameter : parameters) {
            validParameter = validParameter.replaceAll("\r", " ");
            validParameter = validParameter.replaceAll("\n", " ");
            validParameter = validParameter.trim();

            validParameters.add("@" + validParameter);
        }

        return validParameters;
    }

    /**
     * Transform the filter into a SQL where clause element
     *
     * @param objectTable The table on which should be attached the operation
     * @param filter      The filter
     * @return The where data to be added to the query, or null if the filter type is not supported
     */

    public static SQLWhereData generateEJBQLFilter(String objectTable, Filter filter) {
        // Returns null for any other filter type; generateEJBQLFilterGroup skips such children.
        if (filter instanceof FilterGroup) {
            return generateEJBQLFilterGroup(objectTable, (FilterGroup) filter);
        }

        if (filter instanceof PropertyFilter) {
            return generateEJBQLPropertyFilter(objectTable, (PropertyFilter) filter);
        }

        if (filter instanceof PropertyToPropertyFilter) {
            return generateEJBQLPropertyToPropertyFilter(objectTable, (PropertyToPropertyFilter) filter);
        }

        if (filter instanceof ValueToValueFilter) {
            return generateEJBQLValueToValueFilter(objectTable, (ValueToValueFilter) filter);
        }

        return null;
    }

    private static SQLWhereData generateEJBQLFilterGroup(String objectTable, FilterGroup filterGroup) {
        final StringBuffer where = new StringBuffer();
        final List<SqlValue> parameters = new ArrayList<SqlValue>();

        SQLWhereData data;
        for (Filter filter : filterGroup.getFilters()) {
            data = generateEJBQLFilter(objectTable, filter);

            if (data != null) {
                // Parameters are collected even when the child's clause is empty, and always in
                // child order, so the placeholders in the joined clause line up with this list.
                // Example: children "a = ?" and "b = ?" under operator 2 give "(a = ? OR b = ? )"
                // with both values in that order.
                parameters.addAll(data.getParameters());
                if (data.getSqlWhere().length() > 0) {
                    // The first non-empty child opens the parenthesis with no operator before it,
                    // so the group operator is only checked from the second non-empty child on. A
                    // group with a single non-empty child and an unknown operator therefore does
                    // not throw.
                    if (where.length() == 0) {
                        where.append("(");
                    } else if (filterGroup.getGroupOperator() == 1) {
                        // AND group
                        where.append(" AND ");
                    } else if (filterGroup.getGroupOperator() == 2) {
                        // OR group
                        where.append(" OR ");
                    } else {
                        throw new RuntimeException("Unsupported operator : " + filterGroup.getGroupOperator());
                    }
                    where.append(data.getSqlWhere());
                }
            }
        }
        // An empty group, or one whose children all produced empty clauses, returns an empty where
        // string rather than "()".
        if (where.length() > 0) {
            where.append(" )");
        }
        data = new SQLWhereData();
        data.setSqlWhere(where.toString());
        data.setParameters(parameters);
        return data;
    }

    private static SQLWhereData generateEJBQLPropertyFilter(String objectTable, PropertyFilter filter) {
        SQLWhereData sqlData = new SQLWhereData();

        String propertyName = convertColumnName(objectTable, filter.getPropertyName());

        // When comparing (operators 1 and 2) against an empty string, NULL values are
        // handled together with the empty string
        if ("".equals(filter.getValue()) && (filter.getOperator() == 1 || filter.getOperator() == 2)) {
            // The empty string is written as a literal '' and adds no parameter. Example for
            // operator 1 on column x of table T: "(T.x <op> '' OR T.x IS NULL)".
            StringBuilder sqlWhere = new StringBuilder("(");
            sqlWhere.append(propertyName);
            sqlWhere.append(" ").append(Operator.getSqlOp(filter.getOperator())).append(" ");
            sqlWhere.append("''");
            sqlWhere.append(filter.getOperator() == 2 ? " AND " : " OR ");
            sqlWhere.append(propertyName);
            if (filter.getOperator() == 1) {
                sqlWhere.append(" IS NULL)");
            } else if (filter.getOperator() == 2) {
                sqlWhere.append(" IS NOT NULL)");
            }
            sqlData.setSqlWhere(sqlWhere.toString());
        } else if (filter.getValue() instanceof String && (filter.getOperator() == 14 || filter.getOperator() == 20)) {
            // case CONTAINS
            sqlData.addSqlConstraint(propertyName, filter.getOperator(), "%" + (String) filter.getValue() + "%", 0);
        } else if (filter.getValue() instanceof String && filter.getOperator() == 22) {

            // case START WITH
            sqlData.addSqlConstraint(propertyName, 14, (String) filter.getValue() + "%", 0);
        } else if (filter.getValue() instanceof String && filter.getOperator() == 23) {

            // case END WITH
            sqlData.addSqlConstraint(propertyName, 14, "%" + (String) filter.getValue(), 0);
        } else {
            // Covers non-String values and every operator not handled above; the value and
            // operator are passed on unchanged.
            sqlData.addSqlConstraint(propertyName, filter.getOperator(), filter.getValue(), 0);
        }
        return sqlData;
    }

    /**
     * Both property names are prefixed with the same table.
     */
    private static SQLWhereData generateEJBQLPropertyToPropertyFilter(String objectTable, PropertyToPropertyFilter filter) {
        return new SQLWhereData(convertColumnName(objectTable, filter.getPropertyName1()), filter.getOperator(), convertColumnName(objectTable, filter.getPropertyName2()));
    }

    private static SQLWhereData generateEJBQLValueToValueFilter(String objectTable, ValueToValueFilter filter) {
        SQLWhereData sqlData = new SQLWhereData();
        // Both values are bound as parameters, value1 first and value2 second, matching the order
        // of the two placeholders.
        sqlData.setSqlWhere(" ? " + Operator.getSqlOp(filter.getOperator()) + " ? ");
        sqlData.addParameter(new SqlValue(0, filter.getValue1()));
        sqlData.addParameter(new SqlValue(0, filter.getValue2()));
        return sqlData;
    }


    /**
     * Called by the EJBQL filter generators to prefix a column name with its table.<br/>
     * Column names that already start with the given table are returned unchanged.
     *
     * @param objectTable the table name, or null to leave the column name unchanged
     * @param columnName  the column name
     * @return the column name prefixed with the table
     */
    public static String convertColumnName(String objectTable, String columnName) {
        // The prefix test is case-sensitive. Example: table "T" turns "a" into "T.a" and leaves
        // "T.a" unchanged, but turns "t.a" into "T.t.a". columnName must not be null when
        // objectTable is set.
        if (objectTable != null && !columnName.startsWith(objectTable + ".")) {
            return (objectTable + "." + columnName);
        }
        return columnName;
    }

    // ===============================================================================
    // Data type conversion
    // ===============================================================================

    /**
     * Gets a Java class, and provides the value of the sql.type constants defined in
     * java.sql.Types that corresponds to the input class.
     * @param cls a class among (String, Integer, Long, Float, Double, BigDecimal, Date,
     * java.sql.Date, Time, Timestamp, Boolean, Byte, Short, Byte[])
     * @return a value among {@link java.sql.Types}
     */
    public static int toSqlType(Class<?> cls) {
        // --- Default value
        int result = Types.VARCHAR;
        // --- Mapping
        if (cls.equals(String.class)) {
            result = Types.VARCHAR;
        } else if (cls.equals(Integer.class)) {
            result = Types.INTEGER;
        } else if (cls.equals(Long.class)) {
            result = Types.BIGINT;
        } else if (cls.equals(Float.class)) {
            result = Types.REAL;
        } else if (cls.equals(Double.class)) {
            result = Types.DOUBLE;
        } else if (cls.equals(BigDecimal.class)) {
            result = Types.DECIMAL;
        } else if (cls.equals(Date.class)) {
            // java.util.Date and java.sql.Date both map to DATE, so
            // toJavaClass(toSqlType(Date.class)) yields java.sql.Date, not java.util.Date.
            result = Types.DATE;
        } else if (cls.equals(java.sql.Date.class)) {
            result = Types.DATE;
        } else if (cls.equals(java.sql.Time.class)) {
            result = Types.TIME;
        } else if (cls.equals(java.sql.Timestamp.class)) {
            result = Types.TIMESTAMP;
        } else if (cls.equals(Boolean.class)) {
            result = Types.BIT;
        } else if (cls.equals(Byte.class)) {
            result = Types.TINYINT;
        } else if (cls.equals(Short.class)) {
            result = Types.SMALLINT;
        } else if (cls.equals(Byte[].class)) {
            result = Types.BINARY;
        }
        // Any class not listed keeps the VARCHAR default. cls must not be null.
        return result;
    }

    /**
     * Gets an <code>{@link java.sql.Types}</code> constant value, and provides
     * the corresponding Java class.
     * @param type an <code>{@link java.sql.Types}</code> constant value
     * @return the corresponding Java class
     */
    @SuppressWarnings({"OverlyComplexMethod"})
    public static Class<?> toJavaClass(int type) {
        // --- Default value
        Class<?> result = Object.class;
        // --- Mapping
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
                result = String.class;
                break;
            case Types.BIT:
                result = Boolean.class;
                break;
            case Types.TINYINT:
                result = Byte.class;
                break;
            case Types.SMALLINT:
                result = Short.class;
                break;
            case Types.INTEGER:
                result = Integer.class;
                break;
            case Types.BIGINT:
                result = Long.class;
                break;
            case Types.REAL:
            case Types.FLOAT:
                result = Float.class;
                break;
            case Types.DOUBLE:
                result = Double.class;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                result = BigDecimal.class;
                break;
            case Types.DATE:
                result = java.sql.Date.class;
                break;
            case Types.TIME:
                result = java.sql.Time.class;
                break;
            case Types.TIMESTAMP:
                result = java.sql.Timestamp.class;
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                result = byte[].class;
                break;
        }
        // Unlisted type codes give Object.class, which makes getValue read the column with
        // getObject.
        return result;
    }

    /**
     * Gets an Object, and provides
     * the corresponding Java class.
     * @param value an Object
     * @return the corresponding Java class
     */
    @SuppressWarnings({"OverlyComplexMethod"})
    public static Class<?> objectToJavaClass(Object value) {
        // --- Default value
        Class<?> cls = Object.class;
        // --- Mapping
        if (value instanceof String) {
            cls = String.class;
        } else if (value instanceof byte[]) {
            cls = byte.class;
        } else if (value instanceof Long) {
            cls = Long.class;
        } else if (value instanceof Integer) {
            cls = Integer.class;
        } else if (value instanceof Float) {
            cls = Float.class;
        } else if (value instanceof Double) {
            cls = Double.class;
        } else if (value instanceof BigDecimal) {
            cls = BigDecimal.class;
        } else if (value instanceof java.sql.Date) {
            cls = java.sql.Date.class;
        } else if (value instanceof java.sql.Timestamp) {
            cls = java.sql.Timestamp.class;
        }
        // Null and any type not listed give Object.class.
        return cls;
    }

    // ===============================================================================
    // getValues
    // ===============================================================================

    /**
     * Runs a request and returns a list values
     *
     * @param sqlQuery <code>String</code> the request to run
     * @param cls   <code>Class</code> the required class
     * @return <code>Collection</code> objects that match the query
     */
    public static <T> Collection<T> getValues(String sqlQuery, Class<T> cls) {
        return getValues(sqlQuery, cls, null);
    }

    /**
     * Runs a request and returns a list values
     *
     * @param sqlQuery <code>String</code> the request to run
     * @param cls   <code>Class</code> the required class
     * @param parameterValues <code>List<Object></code> as parameters that match with the query
     * @return <code>Collection</code> objects that match the query
     */
    public static <T> Collection<T> getValues(String sqlQuery, Class<T> cls, List<Object> parameterValues) {
        return getValues(null, sqlQuery, cls, parameterValues);
    }

    /**
     * Runs a request and returns a list values
     *
     * @param connectionName <code>String</code> the connection to use
     * @param sqlQuery     <code>String</code> the request to run
     * @param cls       <code>Class</code> the required class
     * @return <code>Collection</code> objects that match the query
     */
    public static <T> Collection<T> getValues(String connectionName, String sqlQuery, Class<T> cls) {
        return getValues(connectionName, sqlQuery, cls, null);
    }

    /**
     * Runs a request and returns a list values
     *
     * @param connectionName <code>String</code> the connection to use
     * @param sqlQuery     <code>String</code> the request to run
     * @param cls       <code>Class</code> the required class
     * @param parameterValues <code>List<Object></code> as parameters that match with the query
     * @return <code>Collection</code> objects that match the query
     */
    public static <T> Collection<T> getValues(String connectionName, String sqlQuery, Class<T> cls, List<Object> parameterValues) {
        // An empty or null connection name uses the default connection; any other name is looked
        // up with the sysadmin context. The connection is closed in finally in both cases, and
        // every exception is rethrown wrapped in an SDKException.
        Connection connection = StringUtils.isEmpty(connectionName) ? SQL.getConnection() : null;
        ResultSet resultSet = null;
        PreparedStatement preparedStatement = null;
        Collection objects = new ArrayList<Object>();

        try {

            if (connection == null) {
                IConnectionDefinition connectionDefinition = Modules.getPortalModule().getConnectionDefinition(Modules.getDirectoryModule().getSysadminContext(), connectionName);
                if (connectionDefinition != null) {
                    connection = (Connection) connectionDefinition.getConnection();
                }
            }

            preparedStatement = connection.prepareStatement(sqlQuery);
            setParameters(preparedStatement, parameterValues);
            resultSet = preparedStatement.executeQuery();

            while (resultSet.next()) {
                // Only the first column of each row is read; other columns are ignored.
                int columnIndex = 1;
                objects.add(getValue(resultSet, columnIndex, cls));
            }

        } catch (Exception e) {
            throw new SDKException(e);
        } finally {
            SQL.closeResultSet(resultSet);
            SQL.closeStatement(preparedStatement);
            SQL.closeConnection(connection);
        }

        // An empty result gives an empty collection, not null.
        return CollectionUtils.cast(objects, cls);
    }

    public static void setParameters(PreparedStatement preparedStatement, List<Object> parameterValues) throws SQLException {
        // A null list leaves the statement's parameters untouched.
        if (parameterValues == null) {
            return;
        }
        // JDBC parameter indexes start at 1 and follow the list order, so the list must match the
        // placeholders one to one.
        int index = 1;

        for (Object parameterValue : parameterValues) {
            // The class is taken from objectToJavaClass, so only the types it recognises can reach
            // the typed setters below; any other value, such as a Boolean or a java.util.Date,
            // goes to setObject.
            Class<?> parameterClass = objectToJavaClass(parameterValue);

            // objectToJavaClass gives Object.class for null, and toSqlType maps Object.class to
            // VARCHAR, so every null parameter is bound as a VARCHAR null whatever the column
            // type.
            if (parameterValue == null) {
                preparedStatement.setNull(index, toSqlType(parameterClass));
            } else if (parameterClass.equals(String.class)) {
                preparedStatement.setString(index, (String) parameterValue);
            } else if (parameterClass.equals(Long.class)) {
                preparedStatement.setLong(index, (Long) parameterValue);
            } else if (parameterClass.equals(Integer.class)) {
                preparedStatement.setInt(index, (Integer) parameterValue);
            } else if (parameterClass.equals(Byte.class)) {
                preparedStatement.setByte(index, (Byte) parameterValue);
            } else if (parameterClass.equals(Short.class)) {
                preparedStatement.setShort(index, (Short) parameterValue);
            } else if (parameterClass.equals(Float.class)) {
                preparedStatement.setFloat(index, (Float) parameterValue);
            } else if (parameterClass.equals(Double.class)) {
                preparedStatement.setDouble(index, (Double) parameterValue);
            } else if (parameterClass.equals(BigDecimal.class)) {
                preparedStatement.setBigDecimal(index, (BigDecimal) parameterValue);
            } else if (parameterClass.equals(java.sql.Date.class)) {
                preparedStatement.setDate(index, (java.sql.Date) parameterValue);
            } else if (parameterClass.equals(java.sql.Timestamp.class)) {
                preparedStatement.setTimestamp(index, (java.sql.Timestamp) parameterValue);
            } else if (parameterClass.equals(Boolean.class)) {
                preparedStatement.setBoolean(index, (Boolean) parameterValue);
            } else {
                preparedStatement.setObject(index, parameterValue);
            }

            index++;
        }
    }

    // ===============================================================================
    // getValue
    // ===============================================================================

    /**
     * Runs a request and returns the first value for the required class
     *
     * @param sqlQuery <code>String</code> the request to run
     * @param cls   <code>Class</code> the required class
     * @return <code>T</code> the first value of the request
     */
    public static <T> T getValue(String sqlQuery, Class<T> cls) {
        return getValue(sqlQuery, cls, null);
    }

    /**
     * Runs a request and returns the first value for the required class
     *
     * @param sqlQuery <code>String</code> the request to run
     * @param cls   <code>Class</code> the required class
     * @param parameterValues <code>List<Object></code> as parameters that match with the query
     * @return <code>T</code> the first value of the request
     */
    public static <T> T getValue(String sqlQuery, Class<T> cls, List<Object> parameterValues) {
        return getValue(null, sqlQuery, cls, parameterValues);
    }

    /**
     * Runs a request and returns the first value for the required class
     *
     * @param connectionName <code>String</code> the connection to use
     * @param sqlQuery     <code>String</code> the request to run
     * @param cls       <code>Class</code> the required class
     * @return <code>T</code> the required object
     */
    public static <T> T getValue(String connectionName, String sqlQuery, Class<T> cls) {
        return getValue(connectionName, sqlQuery, cls, null);
    }

    /**
     * Runs a request and returns the first value for the required class
     *
     * @param connectionName <code>String</code> the connection to use
     * @param sqlQuery     <code>String</code> the request to run
     * @param cls       <code>Class</code> the required class
     * @param parameterValues <code>List<Object></code> as parameters that match with the query
     * @return <code>T</code> the required object
     */
    public static <T> T getValue(String connectionName, String sqlQuery, Class<T> cls, List<Object> parameterValues) {
        // Connection choice, closing and exception wrapping follow the same rules as in getValues.
        Connection connection = StringUtils.isEmpty(connectionName) ? SQL.getConnection() : null;
        ResultSet resultSet = null;
        PreparedStatement preparedStatement = null;

        try {

            if (connection == null) {
                IConnectionDefinition connectionDefinition = Modules.getPortalModule().getConnectionDefinition(Modules.getDirectoryModule().getSysadminContext(), connectionName);
                if (connectionDefinition != null) {
                    connection = (Connection) connectionDefinition.getConnection();
                }
            }

            preparedStatement = connection.prepareStatement(sqlQuery);
            setParameters(preparedStatement, parameterValues);
            resultSet = preparedStatement.executeQuery();

            // No row gives null; rows after the first and columns after the first are ignored.
            if (!resultSet.next()) {
                return null;
            }

            int columnIndex = 1;
            return getValue(resultSet, columnIndex, cls);
        } catch (Exception e) {
            throw new SDKException(e);
        } finally {
            SQL.closeResultSet(resultSet);
            SQL.closeStatement(preparedStatement);
            SQL.closeConnection(connection);
        }
    }

    /**
     * Get a value from a {@link ResultSet} according to the class type
     * @param resultSet <code>ResultSet</code> the result set to gets the value from
     * @param columnIndex <code>int</code> index at which the value is found in the result set
     * @param cls <code>Class</code> class of the value to get
     * @param <T> type of the value to be returned
     * @return <code>T</code> value found in the result set, cast with the given class
     * @throws SQLException if the value cannot be read from the result set
     */
    public static <T> T getValue(ResultSet resultSet, int columnIndex, Class<T> cls) throws SQLException {
        // --- String
        if (cls.equals(String.class)) {
            return ObjectUtils.cast(resultSet.getString(columnIndex), cls);

        // --- AXS
        } else if (cls.equals(ILinkedResource.class) || cls.equals(IWorkflowInstance.class) || cls.equals(IStorageResource.class) || cls.equals(IResource.class) || cls.equals(IProtocolSupport.class)) {
            try {
                String protocolUri = resultSet.getString(columnIndex);
                if (!protocolUri.startsWith("uri://") && !protocolUri.startsWith("uril://")) {
                    throw new SDKException("A protocolURI value should always start with either 'uri://' or 'uril://' prefix!");
                }
                return ObjectUtils.cast(Modules.getPortalModule().getElementByProtocolURI(protocolUri), cls);
            } catch (ModuleException e) {
                throw new SDKException(e);
            }

        // --- Numeric
        } else if (cls.equals(Long.class)) {
            // getLong, getInt, getFloat, getDouble and getBoolean return 0 or false for a SQL
            // NULL, so wasNull must be read right after the get to return null instead.
            Object rsValue = resultSet.getLong(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return ObjectUtils.cast(rsValue, cls);
        } else if (cls.equals(Integer.class)) {
            Object rsValue = resultSet.getInt(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return ObjectUtils.cast(rsValue, cls);
        } else if (cls.equals(Byte.class)) {
            // This branch has no wasNull check, so a SQL NULL comes back as 0, and the same holds
            // for Short below.
            return ObjectUtils.cast(resultSet.getByte(columnIndex), cls);
        } else if (cls.equals(Short.class)) {
            return ObjectUtils.cast(resultSet.getShort(columnIndex), cls);
        } else if (cls.equals(Float.class)) {
            Object rsValue = resultSet.getFloat(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return ObjectUtils.cast(rsValue, cls);
        } else if (cls.equals(Double.class)) {
            Object rsValue = resultSet.getDouble(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return ObjectUtils.cast(rsValue, cls);
        } else if (cls.equals(BigDecimal.class)) {
            Object rsValue = resultSet.getBigDecimal(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return ObjectUtils.cast(rsValue, cls);

        // --- Temporal
        } else if (cls.equals(java.sql.Date.class)) {
            // getDate and getTimestamp already return null for a SQL NULL, so no wasNull check is
            // needed.
            return ObjectUtils.cast(resultSet.getDate(columnIndex), cls);
        } else if (cls.equals(java.sql.Timestamp.class)) {
            return ObjectUtils.cast(resultSet.getTimestamp(columnIndex), cls);

        // --- Others
        } else if (cls.equals(Boolean.class)) {
            Object rsValue = resultSet.getBoolean(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return ObjectUtils.cast(rsValue, cls);
        } else {
            return ObjectUtils.cast(resultSet.getObject(columnIndex), cls);
        }
    }

    // ===============================================================================
    // setValue
    // ===============================================================================

    /**
     * Runs a request that modify or set data
     *
     * @param sqlQuery <code>String</code> the request to run
     * @return <code>Boolean</code> true if the first result is a result set
     */
    public static boolean setValue(String sqlQuery) {
        return setValue(sqlQuery, (List<Object>) null);
    }

    /**
     * Runs a request that modify or set data
     *
     * @param sqlQuery        <code>String</code> the request to run
     * @param parameterValues <code>List<Object></code> as parameters that match with the query
     * @return <code>Boolean</code> true if the first result is a result set
     */
    public static boolean setValue(String sqlQuery, List<Object> parameterValues) {
        return setValue(null, sqlQuery, parameterValues);
    }

    /**
     * Runs a request that modify or set data
     *
     * @param connectionName <code>String</code> the connection to use
     * @param sqlQuery     <code>String</code> the request to run
     * @return <code>Boolean</code> true if the first result is a result set
     */
    public static boolean setValue(String connectionName, String sqlQuery) {
        return setValue(connectionName, sqlQuery, null);
    }

    /**
     * Runs a request that modify or set data
     *
     * @param connectionName  <code>String</code> the connection to use
     * @param sqlQuery        <code>String</code> the request to run
     * @param parameterValues <code>List<Object></code> as parameters that match with the query
     * @return <code>Boolean</code> true if the first result is a result set
     */
    public static boolean setValue(String connectionName, String sqlQuery, List<Object> parameterValues) {
        Connection connection = StringUtils.isEmpty(connectionName) ? SQL.getConnection() : null;
        ResultSet resultSet = null;
        PreparedStatement preparedStatement = null;

        try {
            if (connection == null) {
                IConnectionDefinition connectionDefinition = Modules.getPortalModule().getConnectionDefinition(Modules.getDirectoryModule().getSysadminContext(), connectionName);
                if (connectionDefinition != null) {
                    connection = (Connection) connectionDefinition.getConnection();
                }
            }

            preparedStatement = connection.prepareStatement(sqlQuery);
            setParameters(preparedStatement, parameterValues);
            // execute() returns true only when the first result is a result set, so a successful
            // insert, update or delete returns false. Use executeUpdateWithParams to get the row
            // count.
            return preparedStatement.execute();
        } catch (Exception e) {
            throw new SDKException(e);
        } finally {
            SQL.closeResultSet(resultSet);
            SQL.closeStatement(preparedStatement);
            SQL.closeConnection(connection);
        }
    }

    // ===============================================================================
    // executeUpdate
    // ===============================================================================

    /**
     * Runs an update query
     *
     * @param connectionName <code>String</code> the connection to use
     * @param sqlQuery        <code>String</code> the query
     * @return <code>Integer</code> the number of updated rows
     */
    public static Integer executeUpdate(String connectionName, String sqlQuery) {
        return executeUpdateWithParams(connectionName, sqlQuery, null);
    }

    /**
     * Runs an update query
     *
     * @param connectionName  <code>String</code> the connection to use
     * @param sqlQuery        <code>String</code> the query
     * @param parameterValues <code>List<Object></code> as parameters that match with the query
     * @return <code>Integer</code> the number of updated rows
     */
    public static Integer executeUpdateWithParams(String connectionName, String sqlQuery, List<Object> parameterValues) {
        Connection connection = StringUtils.isEmpty(connectionName) ? SQL.getConnection() : null;
        PreparedStatement preparedStatement = null;

        try {

            if (connection == null) {
                IConnectionDefinition connectionDefinition = Modules.getPortalModule().getConnectionDefinition(Modules.getDirectoryModule().getSysadminContext(), connectionName);
                if (connectionDefinition != null) {
                    connection = (Connection) connectionDefinition.getConnection();
                }
            }

            preparedStatement = connection.prepareStatement(sqlQuery);
            setParameters(preparedStatement, parameterValues);
            // Returns the row count reported by the driver.
            return preparedStatement.executeUpdate();
        } catch (Exception e) {
            throw new SDKException(e);
        } finally {
            SQL.closeStatement(preparedStatement);
            SQL.closeConnection(connection);
        }
    }

    // ===============================================================================
    // executeQuery
    // ===============================================================================

    /**
     * Runs a select query
     *
     * @param connectionName <code>String</code> the connection to use
     * @param sqlQuery        <code>String</code> the request to executeQuery
     * @return <code>IResource</code> the first row of the result set
     */
    public static IResource executeQueryFirst(String connectionName, String sqlQuery) {
        return executeQueryFirstWithParams(connectionName, sqlQuery, null);
    }

    /**
     * Runs a select query
     *
     * @param connectionName  <code>String</code> the connection to use
     * @param sqlQuery        <code>String</code> the request to executeQuery
     * @param parameterValues <code>List<Object></code> as parameters that match with the query
     * @return <code>IResource</code> the first row of the result set
     */
    public static IResource executeQueryFirstWithParams(String connectionName, String sqlQuery, List<Object> parameterValues) {
        Connection connection = StringUtils.isEmpty(connectionName) ? SQL.getConnection() : null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {

            if (connection == null) {
                IConnectionDefinition connectionDefinition = Modules.getPortalModule().getConnectionDefinition(Modules.getDirectoryModule().getSysadminContext(), connectionName);
                if (connectionDefinition != null) {
                    connection = (Connection) connectionDefinition.getConnection();
                }
            }

            preparedStatement = connection.prepareStatement(sqlQuery);
            setParameters(preparedStatement, parameterValues);
            resultSet = preparedStatement.executeQuery();

            // No row gives null; rows after the first are not read.
            if (!resultSet.next()) {
                return null;
            }

            // A new generic resource is created for the row; it is filled in memory only.
            IResource resource = Modules.getWorkflowModule().createGenericResource();
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

            // Columns are numbered from 1 to getColumnCount() inclusive. Each value is read
            // through the class toJavaClass gives for its SQL type and is stored under its column
            // name.
            for (int columnIndex = 1; columnIndex < resultSetMetaData.getColumnCount() + 1; columnIndex++) {
                String columnName = resultSetMetaData.getColumnName(columnIndex);

                int sqlType = resultSetMetaData.getColumnType(columnIndex);
                Class<?> cls = toJavaClass(sqlType);

                Object object = getValue(resultSet, columnIndex, cls);

                resource.setValue(columnName, object);
            }


            return resource;

        } catch (Exception e) {
            throw new SDKException(e);
        } finally {
            SQL.closeResultSet(resultSet);
            SQL.closeStatement(preparedStatement);
            SQL.closeConnection(connection);
        }
    }

    /**
     * Runs a select query
     *
     * @param connectionName <code>String</code> the connection to use
     * @param sqlQuery        <code>String</code> the request to executeQuery
     * @return <code>List<IResource></code> the rows of the result set
     */
    public static List<IResource> executeQuery(String connectionName, String sqlQuery) {
        return executeQueryWithParams(connectionName, sqlQuery, null);
    }

    /**
     * Runs a select query
     *
     * @param connectionName <code>String</code> the connection to use
     * @param sqlQuery        <code>String</code> the request to executeQuery
     * @param parameterValues <code>List<Object></code> as parameters that match with the query
     * @return <code>List<IResource></code> the rows of the result set
     */
    public static List<IResource> executeQueryWithParams(String connectionName, String sqlQuery, List<Object> parameterValues) {

        // An empty result gives an empty list, not null.
        List<IResource> resources = new ArrayList<IResource>();

        Connection connection = StringUtils.isEmpty(connectionName) ? SQL.getConnection() : null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {

            if (connection == null) {
                IConnectionDefinition connectionDefinition = Modules.getPortalModule().getConnectionDefinition(Modules.getDirectoryModule().getSysadminContext(), connectionName);
                if (connectionDefinition != null) {
                    connection = (Connection) connectionDefinition.getConnection();
                }
            }

            preparedStatement = connection.prepareStatement(sqlQuery);
            setParameters(preparedStatement, parameterValues);
            resultSet = preparedStatement.executeQuery();

            while (resultSet.next()) {

                // Each row gets its own resource, so rows never share values.
                IResource resource = Modules.getWorkflowModule().createGenericResource();
                ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

                for (int columnIndex = 1; columnIndex < resultSetMetaData.getColumnCount() + 1; columnIndex++) {
                    String columnName = resultSetMetaData.getColumnName(columnIndex);

                    int sqlType = resultSetMetaData.getColumnType(columnIndex);
                    Class<?> cls = toJavaClass(sqlType);

                    Object object = getValue(resultSet, columnIndex, cls);

                    resource.setValue(columnName, object);
                }

                resources.add(resource);
            }

            return resources;

        } catch (Exception e) {
            throw new SDKException(e);
        } finally {
            SQL.closeResultSet(resultSet);
            SQL.closeStatement(preparedStatement);
            SQL.closeConnection(connection);
        }
    }

}

package com.jallera.kit.ui.providers.selectors.system;

import com.galtefen.commons.filters.FilterGroup;
import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.connector.classes.MappingObject;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.DomainFieldToInitialize;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.helpers.MappingHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.security.classes.SecurityContext;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.storage.tool.SqlValue;
import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.models.views.AbstractCollectionViewModel;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.view.request.constraints.SQLWhereData;
import com.jallera.kit.ui.providers.mappings.DatabaseOutputParametersMappingProvider;
import com.jallera.kit.ui.providers.mappings.DatabaseOutputTypesMappingProvider;
import com.jallera.kit.utils.MappingComponentUtils;
import com.jallera.kit.utils.ReflectUtils;
import com.jallera.kit.utils.SqlUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This query result runs a SQL select over a JDBC connection and adds the view's filters, sort and
 * per-database paging. It builds one generic resource per row, with optional output types and
 * mapping expressions.
 */
public class ExtendedQueryResult extends QueryResult<IResource> {

	private static final Logger LOG = Logger.getLogger(ExtendedQueryResult.class);

	public static final String PROPERTY_SELECT_ALL_MAX_ITEMS = "vdoc.kit.behaviors.sql.selector.select.all.nbMaxItems";
	public static final int MAX_SELECT_ALL_NB_ITEMS = 100;

	public static final String PARAMETER_FILTERS = "vdocExtendedQueryResult";

	protected IWorkflowModule workflowModule;

	protected Map<String, Object> mapParameters;
	protected int nbItems = 0; 
	protected int itemCursor =0; 
	protected IConnectionDefinition<Connection> connectionDefinition;
	protected IResource mainResource;
	protected byte[] sqlInputParameters = null;

	protected byte[] outputTypes;
	protected Map<String, Class<?>> columnsType;
	protected byte[] outputParameters;
	protected Map<String, Expression> outputExpressions;
	protected int maxSelectAllNbItems = -1;
	
	protected String currentObjectTable = "";

	protected int previousRowsPerPage = -1; // Stocke le mode d'affichage liste (désactivation quand on est en mode export et réactivation quand on ressort du mode export)
	
	public ExtendedQueryResult(IConnectionDefinition<Connection> connectionDefinition, IResource main,
			String query, String objectTable) {
		super(null, query, objectTable);
		this.connectionDefinition = connectionDefinition;
		this.mainResource = main;
		init();
	}

	public ExtendedQueryResult(IConnectionDefinition<Connection> connectionDefinition, IResource main,
			String query, String objectTable, BaseDomain baseDomainContext, DomainFieldToInitialize... fieldsToInitialize) {
		super(null, query, objectTable, baseDomainContext, fieldsToInitialize);
		this.connectionDefinition = connectionDefinition;
		this.mainResource = main;
		init();
	}

	public ExtendedQueryResult(IConnectionDefinition<Connection> connectionDefinition, IResource main,
			String query, byte[] sqlInputParameters, byte[] outputTypes, byte[] outputParameters, String objectTable, BaseDomain baseDomainContext,
			DomainFieldToInitialize... fieldsToInitialize) {
		super(null, query, objectTable, baseDomainContext, fieldsToInitialize);
		this.connectionDefinition = connectionDefinition;
		this.mainResource = main;
		this.sqlInputParameters  = sqlInputParameters;
		this.outputTypes = outputTypes;
		this.outputParameters = outputParameters;
		init();
	}

	public ExtendedQueryResult(IConnectionDefinition<Connection> connectionDefinition, IResource main,
			String query, IContext context, SecuredType securedType, String objectTable,
			String objectSecurityPath, BaseDomain baseDomainContext, DomainFieldToInitialize... fieldsToInitialize) {
		super(null, query, context, securedType, objectTable, objectSecurityPath, baseDomainContext, fieldsToInitialize);
		this.connectionDefinition = connectionDefinition;
		this.mainResource = main;		
		init();		
	}

	private void init() {
		this.workflowModule = Modules.getWorkflowModule();
		this.columnsType = new HashMap<String, Class<?>>();
		this.outputExpressions = new HashMap<String, Expression>();

		// This falls back to the logged-on user's context when the superclass set none. With no
		// logged-on user, the context stays null.
		if (this.context==null) {
			IUser user = this.workflowModule.getLoggedOnUser();
			if (user!=null) {
				this.context = (SecurityContext)workflowModule.getContextByLogin(user.getLogin());
			}
		}
	}

	/**
	 * Return the resources of the requested range (all of them in export mode).
	 */
	@Override
	public List<IResource> getItems(int firstResult, int maxResults) {

		Connection connection = null;

		try {
			// Get the connection
			if (this.connectionDefinition != null) {
				connection = (Connection) this.connectionDefinition.getConnection();
			} else {
				connection = SQL.getConnection();
			}
			
			// Count resources
			this.nbItems = countResources(connection);

			// Load the result
            List<IResource> resources = null;
            if (isExportMode()) {
            	XMLView xmlView = getXMLView();
            	if (xmlView != null) {
            		// The current page size is kept for restoreQueryResult, with -1 stored as 50.
            		// The view then shows all nbItems rows on one page during the export.
            		this.previousRowsPerPage = xmlView.getRowsPerPage();
            		if (this.previousRowsPerPage == -1) {
            			this.previousRowsPerPage = 50;
            		}
            		xmlView.setRowsPerPage(this.nbItems, false);
            	}
                // Export loads every row from position 0. An end of nbItems + 1 fetches nbItems
                // rows, so 120 counted rows give 120.
                resources = getResources(connection, 0, this.nbItems + 1);
            } else {
                // The third argument is an end position, not a row count. For example, firstResult
                // 20 and maxResults 30 give 20 + 30 + 1 = 51.
                resources = getResources(connection, firstResult, firstResult + maxResults + 1);
            }
			// size() reports this end position, not the number of rows loaded in total.
			this.itemCursor = firstResult + resources.size();
			
			return resources;

		} catch (Exception e) {
			throw new SDKException(e);
		} finally {
			// The connection is closed here even when it came from connectionDefinition.
			SQL.closeConnection(connection);
		}
	}

	/**
	 * Count the number of items
	 */
	private int countResources(Connection connection) throws WorkflowModuleException {

		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try {
			// Build query and count query
			String sqlQuery = this.query;
			// extract the count query
			String myQuery = sqlQuery.substring(0, sqlQuery.toLowerCase().indexOf("select ") + "select ".length());
			// The select list between the first "select " and the first "from " is replaced by a
			// count. For example, "SELECT a, b FROM t" becomes "SELECT count(*) AS resourceCount
			// FROM t". Both keywords must appear, in any case, followed by a space.
			myQuery = myQuery + "count(*) AS resourceCount ";
			myQuery = myQuery + sqlQuery.substring(sqlQuery.toLowerCase().indexOf("from "), sqlQuery.length());
			// The ORDER BY is left out: a bare count cannot be ordered on a column.
			if (myQuery.toLowerCase().lastIndexOf("order by") != -1) {
				myQuery = myQuery.substring(0, myQuery.toLowerCase().lastIndexOf("order by"));
			}
			sqlQuery = myQuery;
			String where = buildWhere(this.getFilterGroup());
			sqlQuery = addWhere(sqlQuery, where);

			// extract the parameters from the query:
			List<String> ps = SqlUtils.parseParameters(sqlQuery);
			// Named $ parameters become JDBC "?" placeholders. Binding follows the order of
			// mapParameters, not the names found here.
			for (String p : ps) {
				sqlQuery = StringUtils.replaceAll(sqlQuery, p, "?");
			}

			preparedStatement = connection.prepareStatement(sqlQuery);
			// set the parameters ($ replaced by ? for the JDBC API)
			setParameters(preparedStatement);
			resultSet = preparedStatement.executeQuery();
			if (!resultSet.next()) {
				// No row gives -1, which callers store in nbItems as it is.
				return -1;
			}
			return resultSet.getInt("resourceCount");
		} catch (SQLException e) {
			throw new SDKException(e);
		} finally {
			SQL.closeResultSet(resultSet);
			SQL.closeStatement(preparedStatement);
		}
	}

	private List<IResource> getResources(Connection connection, int firstResult, int maxResults) throws WorkflowModuleException {

		List<IResource> resources = new ArrayList<>();
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try {

			// extract the columns
			String columns = SqlUtils.parseColumnsAsString(this.query);

			List<SqlUtils.ColumnDefinition> columnDefinitions = SqlUtils.parseColumns(this.query);

			// "select xxx.yyy as zzz"
			String sqlQuery =this.query;
			sqlQuery = sqlQuery.trim();

			// add the WHERE from the filter
			String where = buildWhere(this.getFilterGroup());
			sqlQuery = addWhere(sqlQuery, where);

			// we check the order by
			String orderBy = "";

			// A sort key is used only when it matches a selected column name or alias, ignoring
			// case. Any other key falls back to the query's own order or the default order.
			if (StringUtils.isNotEmpty(this.getSortBy()) && isSelectedColumn(this.getSortBy(), columnDefinitions)) {

				int index = sqlQuery.toLowerCase().indexOf("order by");
				String defaultOrder = " ORDER BY "+this.getSortBy()+" "+ (this.sortAscending ? "ASC" : "DESC");
				if (index == -1) {
					orderBy = defaultOrder;
					sqlQuery = sqlQuery + orderBy;
				} else {
					String oldOrderBy = getOrderBy(sqlQuery);
					sqlQuery = sqlQuery.substring(0, sqlQuery.toLowerCase().lastIndexOf("order by")) + defaultOrder;
				}
			} else {
				// re-check the order by
				if ((sqlQuery.toLowerCase().indexOf("order by")==-1)){
					// if no order by has been defined, we append an order by at the end
					orderBy = " ORDER BY "+columnDefinitions.iterator().next().name+" "+ (this.sortAscending ? "ASC" : "DESC");
					// Paging needs a fixed row order to give stable pages, so the first parsed
					// column is used when the query has no ORDER BY. An empty column list throws
					// here.
					sqlQuery = sqlQuery + orderBy;
				}
			}

			if (StringUtils.isEmpty(orderBy) ) {
				orderBy = getOrderBy(sqlQuery);
			}

			// extract the parameters from the query:
			List<String> ps = SqlUtils.parseParameters(sqlQuery);
			for (String p : ps) {
				sqlQuery = StringUtils.replaceAll(sqlQuery, p, "?");
			}

			Map<String, String> alias2name = new HashMap<>();
			for (SqlUtils.ColumnDefinition columnDefinition : columnDefinitions) {
				alias2name.put(columnDefinition.alias, columnDefinition.name);
			}

			int databaseType = SQL.getDatabaseType(connection);
			int majorVersion = connection.getMetaData().getDatabaseMajorVersion();
			switch (databaseType) {
			case 1: 
				// Major version 10 or lower pages with a ROW_NUMBER sub-query. Later versions
				// append OFFSET ... FETCH.
				if (majorVersion<= 10) {
					// SQL request with sub query
					String sqlQueryFrom = "";
					if (sqlQuery.toLowerCase().indexOf("from")>0) {
						// Everything after the first "from" plus one character becomes the body of
						// the inner FROM.
						sqlQueryFrom = sqlQuery.substring (sqlQuery.toLowerCase().indexOf("from") + "from ".length());
					} else {
						sqlQueryFrom =  sqlQuery;
					}
					String rowNumber=" ROW_NUMBER() as rnum ";
					if (StringUtils.isNotEmpty(orderBy)) {
						rowNumber = " ROW_NUMBER() OVER ( "+orderBy+" ) as rnum";
						sqlQueryFrom = sqlQueryFrom.replace(orderBy," ");
					}
					String query = "SELECT * FROM (SELECT "+columns+", "+rowNumber+" FROM "+sqlQueryFrom+" ) AS RESULTTABLE WHERE rnum <= __NEXT__ AND rnum >= __OFFSET__";
					query = StringUtils.replaceAll(query,"__OFFSET__", ""+(firstResult+1));
					// This uses the same bounds as the rownum form, so 20 and 31 keep rnum 21 to
					// 30. The ORDER BY is moved into OVER(...) and removed from the inner text, so
					// the numbering follows it.
					query = StringUtils.replaceAll(query,"__NEXT__", ""+(maxResults-1));
					sqlQuery = query;
					break;
				}
				// Add pagination to sqlQuery
				sqlQuery += " OFFSET __OFFSET__ ROWS FETCH NEXT __NEXT__ ROWS ONLY "; // valid pour MS SQL SERVER 2012 (11.0)
				sqlQuery = StringUtils.replaceAll(sqlQuery,"__OFFSET__", ""+firstResult);
				// This turns the end position into a row count. For start 20 and end 31 it skips
				// 20 rows and fetches 31 - 1 - 20 = 10 rows.
				sqlQuery = StringUtils.replaceAll(sqlQuery,"__NEXT__", ""+(maxResults-1-firstResult));
				break;
			case 2:
				// SQL request with LIMIT/OFFSET
				sqlQuery += " LIMIT __LIMIT__ OFFSET __OFFSET__ ";
				sqlQuery = StringUtils.replaceAll(sqlQuery,"__OFFSET__", ""+firstResult);
				// This uses the same count as the OFFSET form: start 20 and end 31 give LIMIT 10
				// OFFSET 20.
				sqlQuery = StringUtils.replaceAll(sqlQuery,"__LIMIT__", ""+(maxResults-1-firstResult));
				break;
			case 3:
				// SQL request with sub query								
				String query = "SELECT * FROM (SELECT "+columns+", rownum as rnum FROM ("+sqlQuery+") WHERE rownum <= __NEXT__) WHERE  rnum >= __OFFSET__" ;
				query = StringUtils.replaceAll(query,"__OFFSET__", ""+(firstResult+1));
				// rownum can only be bounded from above at its own query level, so the lower bound
				// is applied to rnum one level out. Start 20 and end 31 keep rnum 21 to 30.
				query = StringUtils.replaceAll(query,"__NEXT__", ""+(maxResults-1));
				sqlQuery = query;
				break;
			default:
				break;
			}

			preparedStatement = connection.prepareStatement(sqlQuery);
			setParameters(preparedStatement);
			resultSet = preparedStatement.executeQuery();

			MappingObject<String, String> outputTypesMappingObject = null;
			if (this.outputTypes!=null) {
				outputTypesMappingObject = new MappingObject<String, String>(new DatabaseOutputTypesMappingProvider(""), new DatabaseOutputParametersMappingProvider(sqlQuery));					
			}
			Mappingexpression outputMappinsExpressions = null;
			if (this.outputParameters!=null && this.outputParameters instanceof byte[]) {
				outputMappinsExpressions = (Mappingexpression) MappingHelper.unmarshall(this.outputParameters);
			}


			// Temporarly denies eventual enqueue of behaviors
			boolean isAllowEnqueueEvents = Navigator.getNavigator().isAllowEnqueueEvents();
			try {
				// Behavior events are held back while the rows are filled. The finally block
				// re-allows them only if they were allowed before, so an outer denial stays in
				// force.
				if (isAllowEnqueueEvents) {
					Navigator.getNavigator().denyEnqueue();
				}

				while (resultSet.next()) {

					IResource resource = this.workflowModule.createGenericResource();

					ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
					for (int columnIndex = 1; columnIndex < resultSetMetaData.getColumnCount()+1 ; columnIndex++) {

						// map the column alias back to the column name
						String columnName = alias2name.get(resultSetMetaData.getColumnName (columnIndex));

						// we get the value using jdbc data type 

						Object object = null;

						if (outputTypesMappingObject!=null) {
							object = getResultSetObject(resultSet,columnName, columnIndex, outputTypesMappingObject);													
						} else {
							int sqlType = resultSetMetaData.getColumnType(columnIndex);
							Class<?> cls = SqlUtils.toJavaClass(sqlType);
							object = SqlUtils.getValue(resultSet,columnIndex, cls);
						}

						// Each column's expression is looked up once by left operand and cached in
						// outputExpressions for later rows and calls. The first match wins.
						Expression expression = this.outputExpressions.get(columnName);
						if (expression==null && outputMappinsExpressions!=null) {
							for (Object aExpression : outputMappinsExpressions.getExpressions().getExpression()) {
								Expression anExpression = (Expression)aExpression;
								if (StringUtils.equals(columnName, anExpression.getLeftOperandValue())) {
									expression=anExpression;
									this.outputExpressions.put(columnName, expression);
									break;
								}
							}
						}

						Object expressionValue = object;
						if (expression!=null) {

							// The raw value reaches the expression as dbColumnValue on a throwaway
							// resource.
							IResource genericResource = this.workflowModule.createGenericResource();
							genericResource.setValueNoEvents("dbColumnValue", object);

							expressionValue = MappingComponentUtils.getTargetValue(this.context, expression,  columnName, this.mainResource, genericResource);
						}

						resource.setValueNoEvents(columnName, expressionValue);
					}
					resources.add(resource);
				}
			} finally {
				// restore enqueue of behaviors (if it was activated)
				if (isAllowEnqueueEvents) {
					Navigator.getNavigator().allowEnqueue();	
				}
			}
		} catch (SQLException|WorkflowModuleException e) {
			throw new SDKException(e);
		} finally {
			SQL.closeResultSet(resultSet);
			SQL.closeStatement(preparedStatement);
		}
		return resources;
	}

	private String getOrderBy(String sqlQuery) {
		String orderBy = "";

		// This returns the first sort expression, cut before "asc", "desc" or the first space. For
		// example, "... ORDER BY name DESC" gives "name ". It is computed only when this.query is
		// empty; otherwise the result is always empty.
		if (StringUtils.isEmpty(this.query)) {
			int index = sqlQuery.toLowerCase().indexOf("order by"); 
			if (index > 0) {
				orderBy = sqlQuery.substring (sqlQuery.toLowerCase().indexOf("order by") + "order by".length());
				orderBy = orderBy.trim();
				if (orderBy.toLowerCase().indexOf("asc") > 0) {
					orderBy = orderBy.substring(0,orderBy.toLowerCase().indexOf("asc"));
				} else {
					if (orderBy.toLowerCase().indexOf("desc") > 0) {
						orderBy = orderBy.substring(0,orderBy.toLowerCase().indexOf("desc"));
					} else {
						if (orderBy.toLowerCase().indexOf(" ") > 0) {
							orderBy = orderBy.substring(0,orderBy.toLowerCase().indexOf(" "));
						}
					}
				}
			}
		}
		return orderBy;
	}

	private static boolean isSelectedColumn(String sortBy, List<SqlUtils.ColumnDefinition> columnDefinitions) {
		for (SqlUtils.ColumnDefinition columnDefinition : columnDefinitions) {
			if (sortBy.equalsIgnoreCase(columnDefinition.name) || sortBy.equalsIgnoreCase(columnDefinition.alias)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Add the current where statement in the Sql Query
	 * @param sqlQuery
	 * @param where the current where statement
	 * @return the sql query with the new where statement
	 */
	private String addWhere(String sqlQuery, String where) {
		// Matching runs on the lowercased query, and " where " needs a space on each side. With
		// the filter "t.x = ?", "select a from t" becomes "select a from t WHERE t.x = ?", and
		// "select a from t where b = 1" becomes "select a from t where (b = 1) AND t.x = ?". An
		// empty filter leaves the query unchanged.
		if (StringUtils.isNotEmpty(where)) {

			// When the last ") as " follows the last " where ", the filter goes inside the
			// sub-query with the object-table prefix removed. For example, "select * from (select
			// a from t where b = 1) as s" gives "select * from (select a from t where (b = 1) AND
			// x = ? ) as s".
			String wherePattern = " where ";
			// The filter goes before the query's own ORDER BY (one outside a sub-query).
			String orderBy = "";
			int orderByIndex = sqlQuery.toLowerCase().lastIndexOf("order by");
			if (orderByIndex > sqlQuery.toLowerCase().lastIndexOf(") as ")) {
				orderBy = " " + sqlQuery.substring(orderByIndex);
				sqlQuery = sqlQuery.substring(0, orderByIndex);
			}
			
			// Get the current where position in the sql query
			int whereIndex = sqlQuery.toLowerCase().lastIndexOf(wherePattern);
			// Get the position of the last ") as " in the sql query
			int asLastIndex = sqlQuery.toLowerCase().lastIndexOf(") as ");
			
			// If there is no where yet
			if (whereIndex == -1) {
				// We complete it with the filter in parameter
				where = " WHERE " + where;
			} else if(asLastIndex > whereIndex) {
				
				// check if the where clause can be affected by the "as" vs "where" level. 
				// the first occurrence of "where" can be in the root table for instance.
				// In this case, find the good "where"
				if(sqlQuery.toLowerCase().lastIndexOf(wherePattern) != sqlQuery.toLowerCase().indexOf(wherePattern)){
					// "where" is found more than once: the first "where" is used
					whereIndex = sqlQuery.toLowerCase().indexOf(wherePattern);
				}
				
				// we check if the objectTable.attribute is correct (in the where object_table.attribute is possible ONLY in the case of a sub-query)
				// so, IF "select * from which get one attribute "as" AND finilize the query with "where objectTable.attribute = ? " it fail
				// to avoid this fail, we replace objectTable.attribute by attribute
				where = StringUtils.replaceAll(where, this.currentObjectTable+".","");
				
				// Move the position where to the following character of the section " where "
				whereIndex += wherePattern.length();
				
				// Get all the end of the sqlQuery from the position of the last ") as "
				String endSqlQuery = sqlQuery.substring(asLastIndex);
				
				// we limit the sub query filter (after as () to the actual where clause
				// Then we clipped the one there to finish on the good character
				// we add the filter in parameters between the two parts of the query
				sqlQuery = sqlQuery.substring(0,whereIndex)+"("+sqlQuery.substring(whereIndex,asLastIndex);
				where = ") AND "+ where + " " + endSqlQuery; //Add the end of the query to ignore on next step
			}else {
				// Move the position where to the following character of the section " where "
				whereIndex += wherePattern.length();
				
				// If there is already a where, we add an " and this filter"
				sqlQuery = sqlQuery.substring(0,whereIndex)+"("+sqlQuery.substring(whereIndex);
				where = ") AND "+where;
			}

			// Update the new where value to the sql query
			sqlQuery = sqlQuery+ where + orderBy;
		}
		return sqlQuery;
	}

	private String buildWhere(FilterGroup rootFilterGroup) {
		
		// Init map
		clearMapParameters();
		
		this.currentObjectTable = "";
		
		// Verify the filter
		if (rootFilterGroup!=null && !rootFilterGroup.isEmpty()) {
			
			// Reflect on the object table
			Field objectTableField = ReflectUtils.findField(this.getClass(), "objectTable");
			try {
				if (objectTableField!=null) {
					Object obj = objectTableField.get(this);
					if (obj instanceof String) {
						this.currentObjectTable = (String)obj;
					}
				}
			} catch(Exception ignored) {
				// nothing
			}
			if (StringUtils.isEmpty(this.currentObjectTable)) {
				return this.currentObjectTable;
			}
			
			SQLWhereData sqlData = SqlUtils.generateEJBQLFilter (this.currentObjectTable, rootFilterGroup);		
			if (sqlData.getParameters().isEmpty()) {
				return sqlData.getSqlWhere();
			}

			int count = 1;
			clearMapParameters();
			for (SqlValue sqlValue : sqlData.getParameters()) {
				// Filter values are keyed vdocExtendedQueryResult1, vdocExtendedQueryResult2, and
				// so on, in the order generateEJBQLFilter returns them.
				this.mapParameters.put(PARAMETER_FILTERS+count, sqlValue.value);
				count++;
			}
			return sqlData.getSqlWhere();
		}
		return this.currentObjectTable;
	}

	/**
	 * Values are bound in the map's insertion order, so the n-th entry fills the n-th "?". Entries
	 * from addParameter come first and the filter values from buildWhere come last, so every
	 * placeholder of the base query must come before the appended filter placeholders.
	 */
	private void setParameters(PreparedStatement preparedStatement) throws SQLException {
		if (this.mapParameters != null && this.mapParameters.size() > 0) {
			List<Object> parametersValues = new ArrayList<Object>();
			Iterator<String> iterKey = this.mapParameters.keySet().iterator();			
			while (iterKey.hasNext()) {
				String parameterName = iterKey.next();
				Object parameterValue = this.mapParameters.get(parameterName);
				if (parameterValue instanceof MappingObject<?, ?>) {
					parameterValue = ((MappingObject<?, ?>)parameterValue).getTargetValue(this.workflowModule.getLoggedOnUserContext(), this.mainResource, this.sqlInputParameters, parameterName);
				} 
				parametersValues.add(parameterValue);
			}
			if (!parametersValues.isEmpty()){
				SqlUtils.setParameters(preparedStatement, parametersValues);
			}
		}
	}

	@Override
	public void setSortBy(String orderBy) {
		super.setSortBy(orderBy);
	}


	@Override
	public void setSortAscending(boolean sortAscending) {
		super.setSortAscending(sortAscending);
	}

	@Override
	public void setDefaultSortBy(String sortBy, boolean sortAscending) {
		super.setDefaultSortBy(sortBy, sortAscending);
	}

	public int getFetchSize(int maxResults) {
		// A request for fewer than 50 rows gives 100; anything else gives 200.
		return (maxResults < 50 ? 100 : 200);
	}

	public void setNbItems(int nbItems) {
		this.nbItems = nbItems;
	}

	@Override
	public int size() {
		return this.itemCursor;
	}

	public int getNbLoadedItems() {
		return this.nbItems;
	}

	@Override
	public void addParameter(String key, Object value) {
		super.addParameter(key, value);
		if (this.mapParameters==null) {
			this.mapParameters = new LinkedHashMap<String, Object>();
		}
		this.mapParameters.put(key, value);
	}

	private Object getResultSetObject(ResultSet rs, String columnName, int columnIndex, MappingObject<String, String> outputTypesMappingObject)
			throws SQLException {

		Object ret = null;

		// This is reached only when outputTypes is set, because the mapping object exists only
		// then. Otherwise the result is null.
		if (this.outputTypes!=null) {							

			Class<?>  classzz = Object.class;
			// The type is resolved once per column and cached in columnsType. An unrecognised type
			// name reads the value as Object, and Byte maps to the primitive byte class.
			if (this.columnsType.get(columnName)==null) {	
				String type = (String) outputTypesMappingObject.getTargetValue(this.workflowModule.getSysadminContext(),"",this.outputTypes,columnName);

				if (String.class.getName().equals(type)) {
					classzz = String.class;
				} else if (Long.class.getName().equals(type)) {
					classzz = Long.class;
				} else if (Float.class.getName().equals(type)) {
					classzz = Float.class;
				} else if (BigDecimal.class.getName().equals(type)) {
					classzz = BigDecimal.class;
				} else if (Boolean.class.getName().equals(type)) {
					classzz = Boolean.class;
				} else if (Double.class.getName().equals(type)) {
					classzz = Double.class;
				} else if (Timestamp.class.getName().equals(type)) {
					classzz = Timestamp.class;
				} else if (Byte.class.getName().equals(type)) {
					classzz = byte.class;
				} 
				this.columnsType.put(columnName, classzz);
			} else {
				classzz = this.columnsType.get(columnName);
			}

			ret = SqlUtils.getValue(rs, columnIndex,classzz);
		}			
		return ret;
	}

	@Override	
	public void clearCache() {
		super.clearCache();
	}

	/**
	 * Clean the parameters due to the filters. 
	 */
	private void clearMapParameters() {
		if (this.mapParameters == null) {
			this.mapParameters = new LinkedHashMap<String, Object>();
		} else {
			Iterator<String> iterKey = this.mapParameters.keySet().iterator();
			while (iterKey.hasNext()) {
				// Only keys with the filter prefix are removed, so values from addParameter
				// survive. A caller key with the same prefix would be removed as well.
				if (iterKey.next().startsWith(PARAMETER_FILTERS)) {
					iterKey.remove();
				}
			}
		}
	}

	/**
	 * Returns all elements of the current query result.
	 */
	public List<IResource> list() {

		Connection connection = null;

		try {
			// Get the connection
			if (this.connectionDefinition != null) {
				connection = (Connection) this.connectionDefinition.getConnection();
			} else {
				connection = SQL.getConnection();
			}

			// Count resources
			this.nbItems = countResources(connection);

			// Load the result
			if (this.maxSelectAllNbItems < 0) {
				this.maxSelectAllNbItems = this.workflowModule.getConfiguration().getIntegerUserProperty(PROPERTY_SELECT_ALL_MAX_ITEMS, MAX_SELECT_ALL_NB_ITEMS);				
			}
			// The cap is read once from the user property (default 100) and then cached. The end
			// position is count + 1, so 250 rows with a cap of 100 give 101 and load 100 rows.
			int maxResults = this.nbItems + 1;
			if (this.nbItems > this.maxSelectAllNbItems) {
				// Limit the number of loaded elements
				maxResults = this.maxSelectAllNbItems + 1;
			}
			List<IResource> resources = getResources(connection, 0, maxResults);

			return resources;

		} catch (Exception e) {
			throw new SDKException(e);
		} finally {
			SQL.closeConnection(connection);
		}
	}

	@Override
	public boolean isAllItemsLoaded() {
		return super.isAllItemsLoaded();
	}
	
	protected boolean isExportMode() {
		AbstractCollectionViewModel.ExportType exportType = AbstractCollectionViewModel.ExportType.NONE;
	    IScreen currentScreen = Navigator.getNavigator().getCurrentScreen();
	    if (currentScreen == null) {
	        return false;
	    }
	    Widget rootWidget = currentScreen.getRootWidget();
	    if (rootWidget == null || !(rootWidget instanceof XMLView)) {
	        return false;
	    }
	    IViewProvider viewProvider = ((XMLView) rootWidget).getProvider();
	    if (viewProvider == null) {
	        return false;
	    }
	    exportType = viewProvider.getModel().getExportType();
		// Only an all-pages export counts as export mode.
		return exportType == AbstractCollectionViewModel.ExportType.ALL_PAGES;	
	}
	
	protected XMLView getXMLView() {
		AbstractCollectionViewModel.ExportType exportType = AbstractCollectionViewModel.ExportType.NONE;
	    IScreen currentScreen = Navigator.getNavigator().getCurrentScreen();
	    if (currentScreen == null) {
	        return null;
	    }
	    Widget rootWidget = currentScreen.getRootWidget();
	    if (rootWidget == null || !(rootWidget instanceof XMLView)) {
	        return null;
	    }
	    return (XMLView) rootWidget;
	}

	public void restoreQueryResult() {
		// Rows per page are restored only while the view is still in all-pages export.
		// previousRowsPerPage then returns to -1, so the next export records a fresh value.
		if (isExportMode()) {
			XMLView xmlView = getXMLView();
			if (xmlView != null) {
				if (this.previousRowsPerPage == -1) {
					xmlView.setRowsPerPage(50, false);
				} else {
					xmlView.setRowsPerPage(this.previousRowsPerPage, false);
				}
				this.previousRowsPerPage = -1;
			}
		}
	}

}
